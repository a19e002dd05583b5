package com.weltetra.wslib

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.weltetra.wslib.net.RetrofitUtils
import com.weltetra.wslib.net.api.Api
import com.weltetra.wslib.net.get
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils

object WSUtils {

    /**
     * The app's pages at the backend.
     */
    data class AppInfo(
        val privacyUrl: String?,
        val userAgreementUrl: String?,
        val vipAgreementUrl: String?
    )

    private var appInfo: AppInfo? = null

    /**
     * Hands [block] the app info, asking the backend when [force] is set or nothing is known yet.
     * [block] runs after a failed request too, with what is known (maybe null).
     */
    fun getAppInfo(force: Boolean = false, block: (AppInfo?) -> Unit) {
        val known = appInfo
        if (!force && known != null) {
            block(known)
            return
        }
        RetrofitUtils.api(Api::class.java).appInfo().get(failListener = { block(appInfo) }) {
            appInfo = it
            block(it)
        }
    }

    /**
     * Opens 0 the privacy policy, 1 the user agreement or 2 the VIP agreement in the browser.
     */
    fun toWeb(type: Int) {
        getAppInfo { info ->
            val url = when (type) {
                0 -> info?.privacyUrl
                1 -> info?.userAgreementUrl
                else -> info?.vipAgreementUrl
            }
            if (url.isNullOrEmpty()) {
                "协议获取失败，请稍后再试~".toast()
                return@getAppInfo
            }
            val activity = ActivityUtils.getTopActivity()
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                (activity ?: Utils.getApp()).startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                "未找到浏览器~".toast()
            }
        }
    }

    /**
     * What to open after a crash: the app's launch page.
     */
    fun getCrashIntent(): (() -> Intent?)? = {
        Utils.getApp().packageManager.getLaunchIntentForPackage(Utils.getApp().packageName)
    }

    /**
     * Keeps the page's content above the navigation bar. Found through the window, so the page may
     * still request its window features after this runs in onCreate.
     */
    fun applyNavigationBarPadding(activity: Activity) {
        val content = activity.window.decorView.findViewById<View>(android.R.id.content) ?: return
        ViewCompat.setOnApplyWindowInsetsListener(content) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bars.bottom)
            insets
        }
    }
}
