/*
 * Shows a dialog with a title, a text field prefilled with a hint, and confirm and cancel buttons.
 * The confirm callback receives the field's trimmed text, and the cancel callback receives
 * nothing. Strings and callbacks come from the constructor or the chainable setters. onCreate
 * binds the views and copies the stored strings into them. Each setter also updates its view once
 * the views are bound, so setters work before or after the dialog is shown.
 */
package com.melnomex.manjusc.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.melnomex.manjusc.R

class TitleDialog(
    context: Context,
    private var title: String = "标题",
    private var hint: String = "内容",
    private var confirmText: String = "确定",
    private var cancelText: String = "取消",
    private var onConfirmListener: ((String) -> Unit)? = null,
    private var onCancelListener: (() -> Unit)? = null
) : Dialog(context) {

    /**
     * These are bound in initViews during onCreate; the setters and getInputText check
     * isInitialized, so they can run before the dialog is shown.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvInput: TextView
    private lateinit var btnConfirm: TextView
    private lateinit var btnCancel: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_title)

        initViews()
        setupClickListeners()
        setDialogStyle()
    }

    private fun initViews() {
        tvTitle = findViewById(R.id.tvTitle)
        tvInput = findViewById(R.id.tv_content)
        btnConfirm = findViewById(R.id.btnConfirm)
        btnCancel = findViewById(R.id.btnCancel)

        // 设置初始内容和提示
        tvTitle.text = title
        // The hint is also set as the starting text, so confirming without edits passes the hint
        // back: with the default hint, the confirm listener receives "内容".
        tvInput.text = hint
        tvInput.hint = hint
        btnConfirm.text = confirmText
        btnCancel.text = cancelText
    }

    private fun setupClickListeners() {
        btnConfirm.setOnClickListener {
            val inputText = tvInput.text.toString().trim()
            onConfirmListener?.invoke(inputText)
            dismiss()
        }

        // Only this button calls onCancelListener; a back press or a touch outside, both allowed
        // in setDialogStyle, close the dialog without calling it.
        btnCancel.setOnClickListener {
            onCancelListener?.invoke()
            dismiss()
        }
    }

    private fun setDialogStyle() {
        window?.setBackgroundDrawableResource(R.color.transparent)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    // 链式调用方法
    fun setTitle(title: String): TitleDialog {
        this.title = title
        if (::tvTitle.isInitialized) {
            tvTitle.text = title
        }
        return this
    }

    fun setHint(hint: String): TitleDialog {
        this.hint = hint
        if (::tvInput.isInitialized) {
            tvInput.text = hint
            tvInput.hint = hint
        }
        return this
    }

    fun setConfirmText(text: String): TitleDialog {
        this.confirmText = text
        if (::btnConfirm.isInitialized) {
            btnConfirm.text = text
        }
        return this
    }

    fun setCancelText(text: String): TitleDialog {
        this.cancelText = text
        if (::btnCancel.isInitialized) {
            btnCancel.text = text
        }
        return this
    }

    fun setOnConfirmListener(listener: (String) -> Unit): TitleDialog {
        this.onConfirmListener = listener
        return this
    }

    /**
     * Its Kotlin function parameter makes this an overload beside Dialog's own
     * setOnCancelListener, not a replacement for it.
     */
    fun setOnCancelListener(listener: () -> Unit): TitleDialog {
        this.onCancelListener = listener
        return this
    }

    // 获取输入的内容
    fun getInputText(): String {
        return if (::tvInput.isInitialized) {
            tvInput.text.toString().trim()
        } else {
            ""
        }
    }
}
