/*
 * Runs a timed VIP coupon countdown and wires up a two-row pay method picker. The companion
 * functions get the pay method list from PayUtils.payMethod. They bind child 0 of the root to "wx"
 * and child 1 to "zfb", hide disabled rows and report each pick. An instance stores the coupon
 * deadline in MMKV under "vip_coupon_time", counted in 10 ms units. start() ticks every 10 ms and
 * sends a State, plus six digit strings on each update, to couponListener. If context is a
 * LifecycleOwner, destroy() runs when that owner is destroyed.
 */
package com.weltetra.wslib

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.IntDef
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.weltetra.wslib.PayUtils.PayMethod
import com.weltetra.wslib.net.MMKVUtils
import com.weltetra.wslib.net.NetConfig
import com.blankj.utilcode.util.TimeUtils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * couponListener gets a State and a payload: null for START and END, and the six-character digit
 * array for UPDATE.
 */
class CouponUtils(val context: Context, val showGetCoupon: () -> Unit = {}, val showBuyCoupon: () -> Unit = {}, val couponListener: (Int, Any?) -> Unit) {

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(State.UPDATE,State.END, State.START)
    annotation class State {
        companion object {
            const val UPDATE = 0
            const val END = 1
            const val START = 3
        }
    }

    companion object {
        var discountAmount = 100
        var termsAmount = 200
        /**
         * root must hold two ViewGroup rows, index 0 for "wx" and index 1 for "zfb", each with an
         * ImageView at child index 2; binding happens only once the list callback fires.
         */
        fun bindPayMethod(root: ViewGroup,isLoad:Boolean=true, selectedRes:Int, unselectRes:Int, payMethodListener: (PayMethod) -> Unit) {
            PayUtils.payMethod(isLoad) { list ->
                bindPayMode(root,payMethodListener, selectedRes, unselectRes, list)
            }
        }

        /**
         * Gives the matching row's icon selectedRes and the other row unselectedRes; any other
         * payType leaves both rows unselected.
         */
        private fun setState(group:ViewGroup,selectedRes:Int, unselectRes:Int, method:PayMethod){
            (((group.getChildAt(0) as ViewGroup).getChildAt(2) as ImageView).setImageResource(if(method.payType == "wx") selectedRes else unselectRes))
            ((((group.getChildAt(1) as ViewGroup)).getChildAt(2) as ImageView).setImageResource(if(method.payType == "zfb") selectedRes else unselectRes))
        }

        private fun bindPayMode(
            group: ViewGroup,
            onPayMethod: (PayMethod) -> Unit,selectedRes:Int, unselectRes:Int,list:List<PayMethod>) {
            val wx = list.firstOrNull { it.payType == "wx" }
            val zfb = list.firstOrNull { it.payType == "zfb" }

            // A payStatus of "1" counts as disabled, so a missing or disabled method hides and
            // disables its row.
            if(wx == null || wx.payStatus == "1"){
                group.getChildAt(0).isEnabled =false
                group.getChildAt(0).visibility = View.GONE
            }
            if(zfb == null || zfb.payStatus == "1") {
                group.getChildAt(1).isEnabled =false
                group.getChildAt(1).visibility = View.GONE
            }
            // Preselects the first enabled method whose isCheck is "1" and reports it at once; if
            // there is none, nothing is selected until a click.
            list.firstOrNull { it.payStatus!="1"&&it.isCheck == "1" }?.let {
                setState(group,selectedRes, unselectRes, it)
                onPayMethod(it)
                if (it.payType == "wx") {
                    group.getChildAt(0).isSelected = true
                }
                if (it.payType == "zfb") {
                    group.getChildAt(1).isSelected = true
                }
            }
            // Clicking an already selected row does nothing; otherwise this row is selected, the
            // other is cleared, and the method is reported.
            group.getChildAt(1).setOnClickListener {
                if(!it.isSelected){
                    list.firstOrNull { it.payType == "zfb" }?.let { payMethod ->
                        it.isSelected = true
                        group.getChildAt(0).isSelected = false
                        setState(group,selectedRes, unselectRes, payMethod)
                        onPayMethod(payMethod)
                    }
                }
            }
            group.getChildAt(0).setOnClickListener {
                if(!it.isSelected){
                    list.firstOrNull { it.payType == "wx" }?.let { payMethod ->
                        it.isSelected = true
                        group.getChildAt(1).isSelected = false
                        setState(group,selectedRes, unselectRes, payMethod)
                        onPayMethod(payMethod)
                    }
                }
            }
        }
    }

    private var disposable: Disposable? = null

    // Only a LifecycleOwner context stops the ticker automatically; any other caller has to call
    // destroy() itself.
    init {
        if(context is LifecycleOwner){
            context.lifecycle.addObserver(object :DefaultLifecycleObserver{
                override fun onCreate(owner: LifecycleOwner) {
                    super.onCreate(owner)
                }

                override fun onPause(owner: LifecycleOwner) {
                    super.onPause(owner)
                }

                override fun onResume(owner: LifecycleOwner) {
                    super.onResume(owner)
                }

                override fun onStart(owner: LifecycleOwner) {
                    super.onStart(owner)
                }

                override fun onStop(owner: LifecycleOwner) {
                    super.onStop(owner)
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    super.onDestroy(owner)
                    destroy()
                }
            })
        }
    }

    private var isRetain =false

    // Returns true for a logged-in user whose VIP is valid, or after an earlier call already
    // showed the buy prompt. Otherwise it shows the buy prompt if a coupon is still running, and
    // marks retained so the next call returns true. With no coupon running it shows the get
    // prompt; both prompt cases return false.
    fun retain(): Boolean {
        NetConfig.instance?.let {
            if(it.isLogin()){
                (vipInfo.value)?.let { info->
                    if(info.isVipValid()){
                        return true
                    }
                }
            }
        }
        return if(isRetain){
            true
        }else {
            if (isHasCoupon) {
                isRetain = true
                showBuyCoupon()
            } else {
                showGetCoupon()
            }
            false
        }
    }

    // Read once at construction, so changes written by another instance are not seen here.
    private var couponEndTime: Long =
        MMKVUtils.long_("vip_coupon_time")

    // Times are counted in units of 10 ms
    fun endTime():Long{
        // Remaining time in 10 ms units; zero or negative means the coupon has expired.
        return couponEndTime - TimeUtils.getNowMills()/10
    }

    val isHasCoupon:Boolean get(){
        return endTime()>0
    }

    // Zeroing the in-memory deadline makes isHasCoupon false even though the stored key is
    // removed.
    fun clearCoupon() {
        disposable?.dispose()
        couponEndTime = 0
        MMKVUtils.put("vip_coupon_time",couponEndTime)
        MMKVUtils.remove("vip_coupon_time")
        couponListener(State.END,null)
    }

    fun doGetCoupon() {
        // 60000 units of 10 ms gives a coupon that lasts ten minutes from now.
        couponEndTime = 60000+TimeUtils.getNowMills()/10
        MMKVUtils.put("vip_coupon_time",couponEndTime)
        start()
    }

    fun start(){
        // Disposing first keeps repeated start() calls from stacking tickers.
        disposable?.dispose()
        val endTime = endTime()
        if(endTime<=0){
            couponListener(State.END,null)
            return
        }
        couponListener(State.START,null)
        undateTime()
        // Emits 0, 1, 2… every 10 ms, limited to endTime+1 items so the last index equals endTime
        // and sends END. The display is recomputed from the clock, not from the tick count.
        disposable = Observable.interval(
            0,
            10,
            TimeUnit.MILLISECONDS
        )
            .take(endTime+1)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe{
                if(it>=endTime){
                    couponListener(State.END,null)
                    return@subscribe
                }
                undateTime()
            }
    }

    private fun undateTime() {
        val endTime = endTime()
        if (endTime <= 0) {
            times = arrayOf("0","0","0","0","0","0")
            couponListener(State.UPDATE,times)
            return
        }
        // For example, endTime 12345 gives 2 minutes, 3 seconds and 45 hundredths, shown as
        // "0","2","0","3","4","5".
        val minutes = endTime / 6000
        val second = (endTime%6000)/100
        val millis = (endTime)%100
        val minutesStr = if(minutes>=10) "$minutes" else "0$minutes"
        val secondStr = if(second>=10) "$second" else "0$second"
        val millisStr = if(millis>=10) "$millis" else "0$millis"
        // With 100 or more minutes the string has three characters and only the first two are
        // kept.
        times = arrayOf(minutesStr.subSequence(0,1),minutesStr.subSequence(1,2),secondStr.subSequence(0,1),secondStr.subSequence(1,2),millisStr.subSequence(0,1),millisStr.subSequence(1,2))
        couponListener(State.UPDATE,times)
    }


    private var times: Array<CharSequence>? = null

    // Returns the last computed digits, or six zeros before any update.
    fun time(): Array<CharSequence> {
        return times?: arrayOf("0","0","0","0","0","0")
    }

    fun destroy() {
        disposable?.dispose()
        // Resetting lets retain() show a prompt again.
        isRetain = false
    }
}
