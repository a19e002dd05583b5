/*
 * Builds centered XPopup dialogs: a two-button alert that reports 0 for cancel and 1 for confirm,
 * and a one-time privacy consent popup. The companion's show overloads all end in create, which
 * sizes an XPopup.Builder, lets the caller adjust it, and attaches a new Alert; show then displays
 * it. When the alert is created, onCreate fills in the text, wires the buttons, runs the shared
 * style hook, and then runs the per-popup listener. showPrivacy reads a stored flag and either
 * reports acceptance at once or shows a consent popup whose confirm button stores that flag.
 */
package com.weltetra.wslib.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.weltetra.wslib.R
import com.weltetra.wslib.WSUtils
import com.weltetra.wslib.databinding.DialogAlertBinding
import com.weltetra.wslib.databinding.DialogFirstXiyiBinding
import com.weltetra.wslib.show
import com.weltetra.wslib.task.TaskManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.StringUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/**
 * The actionListener receives 0 from cancel and 1 from confirm. Each button dismisses the popup
 * before calling it.
 */
class Alert(
    context: Context,
    private val title: String? = null,
    private val message: String,
    private val actionListener: (act: Int) -> Unit,
    private val _popupListener: ((popup: Alert, viewBind: DialogAlertBinding) -> Unit)? = null,
) : CenterPopupView(context) {
    companion object {
        /**
         * This hook is shared by every Alert. It runs before each instance's _popupListener, so
         * per-popup changes win over it.
         */
        var style: ((viewBinding: DialogAlertBinding) -> Unit)? = null

        fun showPrivacy(
            context: Context,
            bindView: View? = null,
            message: ((tv: TextView) -> Unit)? = null,
            builderListener: ((builder: XPopup.Builder) -> Unit)? = null,
            popupListener: ((popup: CenterPopup, rootView: View) -> Unit)? = null,
            action: (promise: Boolean) -> Unit,
        ) {
            // The flag is written only by the confirm button below. Once it is set, action gets
            // true synchronously and no popup is shown.
            if (SPStaticUtils.getBoolean("first_splash_xy", false)) {
                action.invoke(true)
                return
            }
            CenterPopup.show(
                context,
                bindView ?: DialogFirstXiyiBinding.inflate(
                    LayoutInflater.from(context)
                ).root,
                { builder ->
                    builder.dismissOnTouchOutside(false)
                    // Outside taps and the back key are blocked so that one of the two buttons
                    // must be chosen. builderListener runs afterwards and can override these
                    // settings and the 260dp width.
                    builder.dismissOnBackPressed(false)
                    builder.popupWidth(SizeUtils.dp2px(260f))
                    builderListener?.invoke(builder)
                }, { popup, rootView ->
                    rootView.findViewById<View>(R.id.cancel).setOnClickListener {
                        // After cancel, action gets false and the app exits. The flag stays unset,
                        // so the next call shows the popup again.
                        popup.dismiss()
                        action.invoke(false)
                        //杀掉进程
                        AppUtils.exitApp()
                    }
                    rootView.findViewById<View>(R.id.confirm).setOnClickListener {
                        // The flag is stored before dismissing, so later calls skip the popup.
                        SPStaticUtils.put("first_splash_xy", true)
                        popup.dismiss()
                        TaskManager.newInstance().preTaskEnable(true)
                        // Acceptance reaches action 500 ms later through the button's message
                        // queue, not during the click.
                        it.postDelayed({ action.invoke(true); }, 500)
                    }
                    // A caller-supplied message callback replaces the default text entirely. The
                    // default spans are built only when it is null.
                    message?.invoke(rootView.findViewById(R.id.message))
                    if (message == null) {
                        SpanUtils.with(rootView.findViewById(R.id.message))
                            .append("感谢您信任并使用${AppUtils.getAppName()}!\n")
                            .append("我们将持续采取互联网行业通行的技术措施和数据安全保护措施，保护您的隐私和个人信息安全您可通过阅读完整的")
                            .append("《用户协议》").setClickSpan(context.getColor(R.color.colorAccent), false) {
                                // The first link calls toWeb(1) and the second calls toWeb(0).
                                WSUtils.toWeb(1)
                            }
                            .append("和")
                            .append("《隐私政策》").setClickSpan(context.getColor(R.color.colorAccent), false) {
                                WSUtils.toWeb(0)
                            }.append("了解详情。\n")
                            .append("在上述协议中，我们将向您说明我们如何为您提供服务并保障您的用户权益，如何收集、使用、保存、共享和保护您的相关信息，以及为您提供的访问、修改、删除和您相关的信息的方式。我们会严格按照您的授权，在上述协议约定的范围内收集、存储和使用您注册信息、设备信息、日志信息、图片信息、剪切板信息、IP信息或其他经您授权的信息。使用本产品需要接入数据网络或WLAN网络。可能产生流量费用，具体详情需请您咨询当地运营商。如您已经充分阅读、理解并接受以上两份协议的内容，请您点击“同意并继续”开始接受我们的服务。")
                            .create()
                    }
                    // This runs last, so the listener sees the filled-in message and the wired
                    // buttons.
                    popupListener?.invoke(popup, rootView)
                }
            )
        }

        fun showPrivacyDef(
            context: Context,
            message: ((tv: TextView) -> Unit)? = null,
            popupListener: ((popup: CenterPopup, viewBind: DialogFirstXiyiBinding) -> Unit)? = null,
            action: (promise: Boolean) -> Unit,
        ) {
            // With a null bindView the default layout is inflated, so rebinding rootView as
            // DialogFirstXiyiBinding matches the view tree.
            showPrivacy(context, null, message, null, { popup, rootView ->
                popupListener?.invoke(popup, DialogFirstXiyiBinding.bind(rootView))
            }, action)
        }

        fun show(context: Context, message: String, actionListener: (act: Int) -> Unit) =
            show(context, null, message, null, null, actionListener)

        /**
         * An act of 1 calls confirm. Any other value, including cancel's 0, calls cancel.
         */
        fun showDef(
            context: Context,
            message: String,
            title: String? = null,
            cancel: () -> Unit = {},
            confirm: () -> Unit = {},
        ) = show(context, title, message, null, null) { act ->
            if (1 == act) confirm.invoke()
            else cancel.invoke()
        }

        fun show(
            context: Context,
            title: String? = null,
            message: String,
            builderListener: ((builder: XPopup.Builder) -> Unit)? = null,
            popupListener: ((popup: Alert, viewBind: DialogAlertBinding) -> Unit)? = null,
            actionListener: (act: Int) -> Unit,
        ) {
            // Identical to create except that the popup is shown at once.
            create(
                context,
                title,
                message,
                builderListener,
                popupListener,
                actionListener
            ).show()
        }

        fun create(
            context: Context,
            title: String? = null,
            message: String,
            builderListener: ((builder: XPopup.Builder) -> Unit)? = null,
            popupListener: ((popup: Alert, viewBind: DialogAlertBinding) -> Unit)? = null,
            actionListener: (act: Int) -> Unit,
        ): Alert {
            // The 300dp width is set before builderListener runs, so the listener can override it.
            val builder = XPopup.Builder(context).apply {
                popupWidth(SizeUtils.dp2px(300f))
                builderListener?.invoke(this)
            }
            val alert = Alert(context, title, message, actionListener, popupListener)
            // The alert is attached to the builder but not shown. Callers of create must call
            // show() themselves.
            builder.asCustom(alert)
            return alert
        }
    }

    /**
     * Inflation waits for first access, which is addInnerContent, and uses the popup's own
     * context.
     */
    private val viewBind: DialogAlertBinding by lazy {
        DialogAlertBinding.inflate(LayoutInflater.from(context))
    }

    override fun addInnerContent() {
        contentView = viewBind.root
        // Existing layout params are reused if present. Otherwise the content gets full width and
        // wrapped height, centered in the container.
        val lp: FrameLayout.LayoutParams = contentView.layoutParams as FrameLayout.LayoutParams?
            ?: FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        lp.gravity = Gravity.CENTER
        centerPopupContainer.addView(contentView, lp)
    }

    override fun onCreate() {
        super.onCreate()
        // The title's visibility follows whether it is non-empty, so both null and "" count as no
        // title.
        viewBind.title.show(!StringUtils.isEmpty(title))
        viewBind.title.text = title ?: ""
        viewBind.message.text = message
        viewBind.cancel.setOnClickListener {
            dismiss()
            actionListener.invoke(0)
        }
        viewBind.confirm.setOnClickListener {
            dismiss()
            actionListener.invoke(1)
        }
        // style runs after the default text and listeners are set, so it can restyle or rewire
        // them.
        style?.invoke(viewBind)
        _popupListener?.invoke(this, viewBind)
    }
}
