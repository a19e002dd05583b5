/*
 * Shows a single fragment chosen by type: OpinionFrag for OPINION and AboutFrag for any other
 * value, added visible into the frameLayout container. start() packs its arguments the same way as
 * HomeAct.
 */
package com.melnomex.manjusc.ui

import android.view.WindowManager
import androidx.collection.ArrayMap
import com.weltetra.wslib.R
import com.weltetra.wslib.RouterArg
import com.weltetra.wslib.instance
import com.weltetra.wslib.start
import com.weltetra.wslib.ui.BaseFragment
import com.weltetra.wslib.ui.FLActivity
import com.blankj.utilcode.util.FragmentUtils
import com.melnomex.manjusc.ads.Constants
import com.melnomex.manjusc.ui.frag.AboutFrag
import com.melnomex.manjusc.ui.frag.OpinionFrag

class MineAct : FLActivity() {
    @RouterArg
    private var type: Int = 0

    override fun initView() {
        super.initView()
        val frag: BaseFragment<*> =
            if (type == OPINION) OpinionFrag::class.java.instance() else AboutFrag::class.java.instance()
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
        const val ABOUT: Int = 0
        const val OPINION: Int = 1

        fun start(type: Int, map: Map<String, Any>? = null) {
            val args = ArrayMap<String, Any>().apply {
                // Written before putAll, so a "type" key in map overrides the type parameter.
                put("type", type)
                if (map != null) {
                    putAll(map)
                }
            }
            MineAct::class.java.start(args)
        }
    }
}
