package com.weltetra.wslib

import android.app.Application
import com.weltetra.wslib.net.MMKVUtils
import com.blankj.utilcode.util.LogUtils

/**
 * Start of the usage statistics. The analytics SDK is not part of this build: each app start is
 * counted and logged on the device only.
 */
object Umeng {
    private const val STORE = "umeng"
    private const val KEY_STARTS = "starts"

    fun initUm(app: Application) {
        val store = MMKVUtils.with(STORE)
        val starts = store.long_(KEY_STARTS) + 1
        store.put(KEY_STARTS, starts)
        LogUtils.i("statistics started for ${app.packageName}, start $starts")
    }
}
