package com.weltetra.wslib

import android.app.Activity
import com.weltetra.wslib.net.RetrofitUtils
import com.weltetra.wslib.net.api.Api
import com.weltetra.wslib.net.get

object PayUtils {

    /**
     * payType "wx" or "zfb"; payStatus "1" marks the method unavailable; isCheck "1" the
     * preselected one.
     */
    data class PayMethod(
        val payType: String,
        val payStatus: String,
        val isCheck: String
    )

    /**
     * payStatus "1" once the order is paid.
     */
    data class Order(
        val orderNo: String,
        val productId: String,
        val payType: String,
        val payStatus: String
    )

    private var methods: List<PayMethod>? = null

    /**
     * The backend's pay methods, asked again when [isLoad] is set or none are known yet. When the
     * request fails the known ones, or none, are handed on.
     */
    fun payMethod(isLoad: Boolean, listener: (List<PayMethod>) -> Unit) {
        val known = methods
        if (!isLoad && known != null) {
            listener(known)
            return
        }
        RetrofitUtils.api(Api::class.java).payMethods().get(
            failListener = {
                it.toast()
                listener(known ?: emptyList())
            }
        ) {
            methods = it
            listener(it)
        }
    }

    /**
     * Orders [productId] at the backend and reports whether the order is paid. Nothing is
     * reported once [activity] is finishing.
     */
    fun createOrder(activity: Activity, productId: String, payType: String, listener: (paid: Boolean, msg: String?) -> Unit) {
        RetrofitUtils.api(Api::class.java).createOrder(productId, payType).get(
            failListener = {
                if (!activity.isFinishing) listener(false, it.msg.ifEmpty { "网络连接失败~" })
            }
        ) { order ->
            if (activity.isFinishing) return@get
            if (order.payStatus == "1") {
                listener(true, "支付成功~")
            } else {
                listener(false, "订单${order.orderNo}未支付~")
            }
        }
    }
}
