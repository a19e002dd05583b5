package com.melnomex.manjusc

import android.app.Application
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.melnomex.manjusc.ui.frag.WorkEventQueue
import com.milaVo.OnAdInitListener
import com.milaVo.ZszmAdNativeWrapper
import com.weltetra.wslib.BaseApp
import com.zszmsdk.ZszmSdk
import com.zszmsdk.ZszmSdkListener

class App : Application(), BaseApp {

    override fun onCreate() {
        super.onCreate()
        // Library manifests are not merged, so utilcode's own provider never runs: init it first.
        Utils.init(this)
        initApp(this, AppConfig())
        // The background work queue needs the context for its cache files and speech engine.
        WorkEventQueue.initialize(this)
        ZszmSdk.getInstance().init(this, object : ZszmSdkListener<Boolean> {
            override fun onSuccess(result: Boolean?) {
                LogUtils.iTag(TAG, "sdk init: $result")
            }

            override fun onFail(code: String?, msg: String?) {
                LogUtils.wTag(TAG, "sdk init failed: $code $msg")
            }
        })
        ZszmAdNativeWrapper.getInstance().init(this, object : OnAdInitListener {
            override fun initResult(success: Boolean) {
                LogUtils.iTag(TAG, "ad init: $success")
            }
        })
    }

    companion object {
        private const val TAG = "App"
    }
}
