/*
 * Hosts one fragment in a single container, picked by the type value that start() packs into the
 * launch arguments: GENERATE opens GenerateFrag, RESULT opens ResultFrag, and any other value
 * opens StartFrag. String extras from the launching intent are copied into the chosen fragment's
 * arguments, and each resume may set window FLAG_SECURE.
 */
package com.melnomex.manjusc.ui

import android.os.Bundle
import android.view.WindowManager
import androidx.collection.ArrayMap
import com.weltetra.wslib.R
import com.weltetra.wslib.RouterArg
import com.weltetra.wslib.start
import com.weltetra.wslib.ui.BaseFragment
import com.weltetra.wslib.ui.FLActivity
import com.blankj.utilcode.util.FragmentUtils
import com.melnomex.manjusc.ads.Constants
import com.melnomex.manjusc.ads.NoteZsUtils
import com.melnomex.manjusc.ui.frag.GenerateFrag
import com.melnomex.manjusc.ui.frag.ResultFrag
import com.melnomex.manjusc.ui.frag.StartFrag

class HomeAct : FLActivity() {
    @RouterArg
    private var type = 0

    override fun initView() {
        super.initView()

        // Runs only when the user is not whitelisted and the config value under cpHome is exactly
        // "Y"; a missing key yields null and skips it.
        if (!NoteZsUtils.isWhiteList() && "Y" == NoteZsUtils.appConfigMap["cpHome"]) {
            // 插屏广告
            NoteZsUtils.loadingInterstitialAd(this)
        }

        var frag: BaseFragment<*>
        when (type) {
            GENERATE -> {
                frag = GenerateFrag()
                frag.arguments = Bundle().apply {
                    putString("content", intent.getStringExtra("content"))
                }
            }
            RESULT -> {
                frag = ResultFrag()
                frag.arguments = Bundle().apply {
                    putString("title", intent.getStringExtra("title"))
                    putString("content", intent.getStringExtra("content"))
                    putString("videoPath", intent.getStringExtra("videoPath"))
                }
            }
            else -> {
                frag = StartFrag()
            }
        }
        // Added visible (isHide false), since this screen holds just this one fragment.
        FragmentUtils.add(supportFragmentManager, frag, R.id.frameLayout, false)
    }

    override fun onResume() {
        super.onResume()
        // 防录屏
        if (Constants.isScreenRecording()) window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    override fun statusBarLightMode(): Boolean {
        return false
    }

    companion object {
        const val START = 0
        const val GENERATE = 1
        const val RESULT = 2

        fun start(type: Int, map: Map<String, Any>? = null) {
            val args = ArrayMap<String, Any>().apply {
                // type is written before putAll, so a "type" entry in map replaces it;
                // start(START, mapOf("type" to 2)) opens the RESULT screen.
                put("type", type)
                if (map != null) {
                    putAll(map)
                }
            }
            HomeAct::class.java.start(args)
        }
    }
}
