package com.melnomex.manjusc.utils

import android.os.Handler
import android.os.Looper

object SystemUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs the block at once when called on the main thread, otherwise posts it to the main looper.
     */
    fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }
}
