package com.melnomex.manjusc.ui.activity

import com.melnomex.manjusc.databinding.ActivityWebBinding
import com.weltetra.wslib.ui.BaseActivity

/**
 * Shows one of the agreement pages shipped in assets, named by the "TitleWeb" extra:
 * "customerService" the user agreement, "privacyService" the privacy policy.
 */
class WebActivity : BaseActivity<ActivityWebBinding>() {

    override fun initView() {
        super.initView()
        val (title, page) = when (intent.getStringExtra("TitleWeb")) {
            "privacyService" -> "隐私政策" to "file:///android_asset/privacy_policy.html"
            else -> "用户协议" to "file:///android_asset/user_agreement.html"
        }
        viewBind.action.setTitle(title)
        viewBind.webView.loadUrl(page)
    }
}
