/*
 * Loads the VIP plan list, preferring a per-user cache, and buys the selected plan. loadData gets
 * the list from the cache or the network and hands it to applyVipList, which picks the selection,
 * refills vipData and posts it to vipLiveData. pay reads that selection together with the coupon
 * flags and the payment method, so a list must be loaded first. It then passes the agreement and
 * login gates before creating the order.
 */
package com.weltetra.wslib.vip

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.weltetra.wslib.LoginUtils
import com.weltetra.wslib.PayUtils
import com.weltetra.wslib.blockLogin
import com.weltetra.wslib.blockVipAgreement
import com.weltetra.wslib.net.LogPost
import com.weltetra.wslib.net.NetConfig
import com.weltetra.wslib.net.RetrofitUtils
import com.weltetra.wslib.net.StringCache
import com.weltetra.wslib.net.api.Api
import com.weltetra.wslib.net.get
import com.weltetra.wslib.net.model.BaseViewModel
import com.weltetra.wslib.toast
import com.google.gson.reflect.TypeToken
import com.hjq.toast.Toaster
import com.lxj.xpopup.XPopup

class VipViewModel : BaseViewModel() {
    val vipLiveData: MutableLiveData<List<VipProduct>> = MutableLiveData()

    /**
     * applyVipList clears and refills this same instance rather than replacing it, so observers
     * receive this object.
     */
    var vipData: ArrayList<VipProduct> = arrayListOf()
    var selected: VipProduct? = null
    var allow = false
    var useCoupon = false// 是否使用优惠券(永久会员)
    var hasCoupon = false
    var payMethod: PayUtils.PayMethod? = null

    fun loadData(load: Boolean = false, error: (() -> Unit)? = null) {
        val type = object : TypeToken<List<VipProduct>>() {}.type
        // The cache key includes the user id, so each account has its own list, and a valid cache
        // is used only when load is false.
        StringCache.get("vip_list" + NetConfig.instance?.userId(), type) { valid, cache: List<VipProduct>? ->
            if (valid && cache != null && !load) {
                applyVipList(cache)
                return@get
            }
            RetrofitUtils.api(Api::class.java).vipList().get<List<VipProduct>>(t = type, f = {
                if (cache != null) {
                    applyVipList(cache)
                } else {
                    // 无缓存
                    it.toast()
                    error?.invoke()
                }
            }) {
                StringCache.put("vip_list" + NetConfig.instance?.userId(), it, -3L)
                applyVipList(it)
            }
        }
    }

    private fun applyVipList(list: List<VipProduct>) {
        // If no plan is flagged "1", the first plan gets flagged and selected, and an empty list
        // leaves selected null.
        selected = list.firstOrNull { it.isDefaultCheck == "1" }

        if (selected == null && list.isNotEmpty()) {
            val d = list[0]
            d.isDefaultCheck = "1"
            selected = d
        }
        vipData.clear()
        vipData.addAll(list)
        vipLiveData.postValue(vipData)
    }

    fun pay(activity: FragmentActivity, method: PayUtils.PayMethod? = null, blockAllow: () -> Unit, block: () -> Unit) {
        if (selected == null) {
            Toaster.show("请选择产品~")
            return
        }
        var productId = selected?.productId
        // The coupon swap applies only to the plan titled "永久会员" with both coupon flags set. The
        // productId then comes from the first plan flagged "2", or from the selected plan if none
        // is flagged.
        if (selected?.productTitle == "永久会员" && hasCoupon && useCoupon) {
            productId = vipData.firstOrNull { it.isDefaultCheck == "2" }?.productId ?: selected?.productId
        }
        if (productId == null) {
            Toaster.show("订单处理失败~")
            return
        }
        // An explicit method argument overrides the stored payMethod.
        val m = method?.payType ?: payMethod?.payType
        if (m == null) {
            Toaster.show("请选择支付类型~")
            return
        }
        blockVipAgreement(activity, allow) {
            blockAllow()
            blockLogin {
                LogPost.eventLog("vip支付")
                val loading = XPopup.Builder(activity).asLoading()
                // The inner m is the result message and shadows the pay type. A failure containing
                // "验证失败" is still handled as paid, and one containing "load" only closes the
                // loading popup, with no toast.
                PayUtils.createOrder(activity, productId, m) { d, m ->
                    LogPost.eventLog("vip支付成功$d")
                    if (d) {
                        block()
                        Toaster.show("充值成功~")
                        LoginUtils.getUserInfo { }
                    } else {
                        if (m?.contains("验证失败") == true) {
                            Toaster.show("会员已充值，若延迟发放请联系管理员~")
                            block()
                            LoginUtils.getUserInfo { }
                            return@createOrder
                        }
                        if (m?.contains("load") == true) {
                            loading.dismiss()
                        } else {
                            Toaster.show(m)
                        }
                    }
                }
            }
        }
    }
}
