package com.melnomex.manjusc.ads

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import com.blankj.utilcode.util.Utils

object Constants {
    /**
     * Base address of the AI service (chat and image generation). A run points it elsewhere with
     * the system property "manju.ai.url".
     */
    val AI_BASE_URL: String get() = System.getProperty("manju.ai.url") ?: "https://open.bigmodel.cn"

    /**
     * Key of the AI service, sent as the Bearer token. Set with the system property "manju.ai.key".
     */
    val APIKEY: String get() = System.getProperty("manju.ai.key") ?: ""

    /**
     * Tap counter of AboutFrag's icon.
     */
    var number = 0

    /**
     * A screen recording or cast mirrors the screen into a virtual display, so any valid display
     * besides the default one means the screen is being captured.
     */
    fun isScreenRecording(): Boolean {
        val displayManager =
            Utils.getApp().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        return displayManager.displays.any {
            it.displayId != Display.DEFAULT_DISPLAY && it.isValid
        }
    }
}
