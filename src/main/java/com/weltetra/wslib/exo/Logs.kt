/*
 * Writes to the Android log under a string tag or the caller's simple class name, and most methods
 * print only when debug is true.
 */
package com.weltetra.wslib.exo

import android.util.Log
import com.blankj.utilcode.util.AppUtils

object Logs {
    /**
     * A var so it can be switched at runtime; it starts from AppUtils.isAppDebug.
     */
    var debug = AppUtils.isAppDebug()

    fun printStackTrace(t: Throwable) {
        if (debug) t.printStackTrace()
    }

    fun i(tag: String, text: String) {
        if (debug) Log.i(tag, text)
    }

    /**
     * The Any overloads use the simple class name as the tag, so an EPlayer instance logs under
     * "EPlayer".
     */
    fun i(tag: Any, text: String) {
        i(tag.javaClass.simpleName, text)
    }

    fun d(tag: Any, text: String) {
        if (debug) d(tag.javaClass.simpleName, text)
    }

    fun d(tag: String, text: String) {
        if (debug) Log.d(tag, text)
    }

    fun w(tag: String, text: String) {
        if (debug) Log.w(tag, text)
    }

    fun w(tag: Any, text: String) {
        w(tag.javaClass.simpleName, text)
    }

    fun e(tag: String, text: String) {
        if (debug) Log.e(tag, text)
    }

    fun e(tag: Any, text: String) {
        Log.e(tag.javaClass.simpleName, text)
    }
}
