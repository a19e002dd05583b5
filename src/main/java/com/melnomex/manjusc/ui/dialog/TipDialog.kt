/*
 * A one-button notice dialog with a title, a body text and a confirm label, each kept in a field
 * that can come from the constructor or a chained setter. onCreate inflates the layout, binds the
 * three views, copies the fields onto them and wires the confirm button. Setters called before the
 * first show only store values for initViews; later calls also update the views.
 */
package com.melnomex.manjusc.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView

import com.melnomex.manjusc.R

/**
 * 自定义提示对话框TipDialog
 */
class TipDialog(
    context: Context,
    private var title: String = "标题",
    private var content: String = "内容",
    private var confirmText: String = "确定",
    private var onConfirmListener: (() -> Unit)? = null
) : Dialog(context) {

    /**
     * These are assigned only in initViews; the setters check isInitialized before writing to
     * them.
     */
    private lateinit var tvTitle: TextView
    private lateinit var contentTv: TextView
    private lateinit var btnConfirm: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)  //去除标题
        setContentView(R.layout.dialog_tip)

        // initViews must run first, because setupClickListeners uses btnConfirm.
        initViews()
        setupClickListeners()
        setDialogStyle()
    }

    private fun initViews() {
        tvTitle = findViewById(R.id.tvTitle)
        contentTv = findViewById(R.id.content_tv)
        btnConfirm = findViewById(R.id.btnConfirm)

        // 设置初始值
        tvTitle.text = title
        contentTv.text = content
        btnConfirm.text = confirmText
    }

    private fun setupClickListeners() {
        btnConfirm.setOnClickListener {
            // The callback runs before dismiss, and a null callback simply closes the dialog.
            onConfirmListener?.invoke()
            dismiss()
        }
    }

    private fun setDialogStyle() {
        // 设置对话框样式
        window?.apply {
            setBackgroundDrawableResource(R.color.transparent)
        }

        // 设置可取消
        setCancelable(true)
        // Back presses and outside touches close the dialog without calling onConfirmListener.
        setCanceledOnTouchOutside(true)
    }

    // 公共方法：动态设置标题
    fun setTitle(title: String): TipDialog {
        this.title = title
        // Before onCreate, the value is only stored, and initViews applies it later.
        if (::tvTitle.isInitialized) {
            tvTitle.text = title
        }
        return this
    }

    // 公共方法：动态设置内容
    fun setContent(content: String): TipDialog {
        this.content = content
        if (::contentTv.isInitialized) {
            contentTv.text = content
        }
        return this
    }

    // 公共方法：动态设置确认按钮文本
    fun setConfirmText(text: String): TipDialog {
        this.confirmText = text
        if (::btnConfirm.isInitialized) {
            btnConfirm.text = text
        }
        return this
    }


    // 公共方法：动态设置确认回调
    fun setOnConfirmListener(listener: () -> Unit): TipDialog {
        // This has no view to update, since the click handler reads the field each time it runs.
        this.onConfirmListener = listener
        return this
    }

}
