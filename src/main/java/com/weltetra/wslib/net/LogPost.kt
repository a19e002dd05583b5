package com.weltetra.wslib.net

import com.weltetra.wslib.net.api.Api
import com.blankj.utilcode.util.LogUtils

/**
 * Usage records sent to the backend: page and action events, and sign-ins. A record that cannot
 * be sent is only logged.
 */
object LogPost {

    fun eventLog(event: String) {
        RetrofitUtils.api(Api::class.java).eventLog(event).get(
            failListener = { LogUtils.w("event not sent: $event", it.code, it.msg) }
        ) {
            LogUtils.d("event sent: $event")
        }
    }

    fun loginLog() {
        RetrofitUtils.api(Api::class.java).loginLog().get(
            failListener = { LogUtils.w("login record not sent", it.code, it.msg) }
        ) {
            LogUtils.d("login record sent")
        }
    }
}
