package com.weltetra.wslib

import org.greenrobot.eventbus.EventBus

/**
 * Posts on the default EventBus. Subscribers are pages whose isEvent() is true.
 */
object Bus {
    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }

    /**
     * Posted when the account logs in (true) or out (false).
     */
    data class LoginEvent(val isLogin: Boolean)
}
