/*
 * A two-button dialog with a title, a content TextView and confirm and cancel labels, all kept in
 * fields that can come from the constructor or chained setters. onCreate inflates the layout,
 * binds the views, copies the fields onto them and wires both buttons. The hint value is written
 * as both the text and the hint of tvInput. Confirm hands tvInput's trimmed text to its callback
 * and dismisses; cancel calls its own callback and dismisses. Setters called after onCreate also
 * update the bound views.
 */
package com.melnomex.manjusc.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView

import com.melnomex.manjusc.R

/**
 * 带标题的对话框Title2Dialog
 */
class Title2Dialog(
    context: Context,
    private var title: String = "标题",
    private var hint: String = "内容",
    private var confirmText: String = "确定",
    private var cancelText: String = "取消",
    private var onConfirmListener: ((String) -> Unit)? = null,
    private var onCancelListener: (() -> Unit)? = null
) : Dialog(context) {

    private lateinit var tvTitle: TextView
    /**
     * This is bound to the view whose id is tv_content; confirm and getInputText read their text
     * from it.
     */
    private lateinit var tvInput: TextView
    private lateinit var btnConfirm: TextView
    private lateinit var btnCancel: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)  //去除标题
        // This uses the dialog_title layout, and the window feature request before it must stay
        // ahead of setContentView.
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

        // 设置初始值
        tvTitle.text = title
        // The same string becomes both the visible text and the hint. As a result, unless the text
        // is changed, confirm passes the hint itself, trimmed.
        tvInput.text = hint
        tvInput.hint = hint
        btnConfirm.text = confirmText
        btnCancel.text = cancelText

    }

    private fun setupClickListeners() {
        btnConfirm.setOnClickListener {
            // Whitespace is trimmed, so a hint of " note " reaches the listener as "note".
            val inputText = tvInput.text.toString().trim()
            onConfirmListener?.invoke(inputText)
            dismiss()
        }

        btnCancel.setOnClickListener {
            onCancelListener?.invoke()
            dismiss()
        }
    }

    private fun setDialogStyle() {
        // 设置对话框样式
        window?.apply {
            // Unlike the other two dialogs, this window gets the color_dialog resource as its
            // background instead of transparent.
            setBackgroundDrawableResource(R.color.color_dialog)
        }

        // 设置可取消
        setCancelable(true)
        // Only the cancel button calls onCancelListener; a back press or outside touch just closes
        // the dialog.
        setCanceledOnTouchOutside(true)
    }

    // 公共方法：动态设置标题
    fun setTitle(title: String): Title2Dialog {
        this.title = title
        if (::tvTitle.isInitialized) {
            tvTitle.text = title
        }
        return this
    }

    // 公共方法：动态设置输入框hint
    fun setHint(hint: String): Title2Dialog {
        this.hint = hint
        // After onCreate, the text is replaced as well as the hint, which changes what confirm
        // will pass on.
        if (::tvInput.isInitialized) {
            tvInput.text = hint
            tvInput.hint = hint
        }
        return this
    }

    // 公共方法：动态设置确认按钮文本
    fun setConfirmText(text: String): Title2Dialog {
        this.confirmText = text
        if (::btnConfirm.isInitialized) {
            btnConfirm.text = text
        }
        return this
    }

    // 公共方法：动态设置取消按钮文本
    fun setCancelText(text: String): Title2Dialog {
        this.cancelText = text
        if (::btnCancel.isInitialized) {
            btnCancel.text = text
        }
        return this
    }

    // 公共方法：动态设置确认回调
    fun setOnConfirmListener(listener: (String) -> Unit): Title2Dialog {
        this.onConfirmListener = listener
        return this
    }

    // 公共方法：动态设置取消回调
    fun setOnCancelListener(listener: () -> Unit): Title2Dialog {
        this.onCancelListener = listener
        return this
    }

    // 公共方法：获取输入内容
    fun getInputText(): String {
        // This returns "" before onCreate; otherwise it returns the same trimmed text that confirm
        // would pass.
        return if (::tvInput.isInitialized) {
            tvInput.text.toString().trim()
        } else {
            ""
        }
    }
}
