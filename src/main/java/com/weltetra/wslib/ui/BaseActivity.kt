package com.weltetra.wslib.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.viewbinding.ViewBinding

/**
 * A page whose content is the binding named by its type argument. onCreate inflates it, applies
 * the status bar style, fills the @RouterArg fields from the intent extras, runs initView then
 * initData, and reports the page's @Router event.
 */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {
    lateinit var viewBind: VB
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBind = PageHelper.inflate(this, layoutInflater, null)
        setContentView(viewBind.root)
        // Light mode means a light status bar with dark icons.
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars =
            statusBarLightMode()
        PageHelper.injectArgs(this, intent?.extras)
        initView()
        initData()
        PageHelper.reportOpen(this)
    }

    /**
     * Builds the views; runs once the binding is the content and the arguments are set.
     */
    open fun initView() {}

    /**
     * Loads the page's data; runs after initView.
     */
    open fun initData() {}

    open fun statusBarLightMode(): Boolean = true
}
