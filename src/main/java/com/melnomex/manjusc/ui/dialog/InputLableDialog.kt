/*
 * A single-line text input dialog. The constructor arguments and the chained setters keep the
 * title, hint, button labels and callbacks in fields. onCreate inflates the layout, binds the
 * views and copies those fields onto them. Setters called before the first show only store values,
 * which initViews applies later; after that, they also update the views directly. Confirm passes
 * the trimmed input to its callback and dismisses; cancel calls its own callback and dismisses.
 */
package com.melnomex.manjusc.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.melnomex.manjusc.R

/**
 * 自定义输入对话框
 */
class InputLableDialog(
    context: Context,
    private var title: String = "标题",
    private var hint: String = "请输入内容",
    private var confirmText: String = "确定",
    private var cancelText: String = "取消",
    private var onConfirmListener: ((String) -> Unit)? = null,
    private var onCancelListener: (() -> Unit)? = null
) : Dialog(context) {

    /**
     * These are assigned only in initViews during onCreate, so any public method that touches them
     * first checks isInitialized.
     */
    private lateinit var tvTitle: TextView
    private lateinit var etInput: EditText
    private lateinit var ivDel: ImageView
    private lateinit var btnConfirm: TextView
    private lateinit var btnCancel: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The feature request has to come before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)  //去除标题
        setContentView(R.layout.dialog_input_lable)

        // Order matters: setupClickListeners reads btnConfirm and btnCancel, which are lateinit
        // and only assigned in initViews.
        initViews()
        setupClickListeners()
        setDialogStyle()
    }

    private fun initViews() {
        tvTitle = findViewById(R.id.tvTitle)
        etInput = findViewById(R.id.etInput)
        ivDel = findViewById(R.id.ivDel)
        btnConfirm = findViewById(R.id.btnConfirm)
        btnCancel = findViewById(R.id.btnCancel)

        // 设置初始值
        tvTitle.text = title
        etInput.hint = hint
        btnConfirm.text = confirmText
        btnCancel.text = cancelText

        // 清除按钮点击事件
        ivDel.setOnClickListener {
            // This only empties the field; neither callback is invoked and the dialog stays open.
            etInput.setText("")
        }
    }

    private fun setupClickListeners() {
        btnConfirm.setOnClickListener {
            // Surrounding whitespace is dropped, so "  work  " becomes "work". Whitespace-only
            // input reaches the listener as an empty string; it is not blocked.
            val inputText = etInput.text.toString().trim()
            onConfirmListener?.invoke(inputText)
            // The listener runs before dismiss, while the dialog and its views are still showing.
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
            // This swaps the default window background for the transparent colour resource, so
            // only the inflated layout is drawn.
            setBackgroundDrawableResource(R.color.transparent)
        }

        // 设置可取消
        setCancelable(true)
        // A back press or a touch outside closes the dialog without calling onCancelListener,
        // which only the cancel button invokes.
        setCanceledOnTouchOutside(true)
    }

    // 公共方法：动态设置标题
    fun setTitle(title: String): InputLableDialog {
        this.title = title
        // Before onCreate, only the field changes, and initViews later copies it to tvTitle.
        if (::tvTitle.isInitialized) {
            tvTitle.text = title
        }
        return this
    }

    // 公共方法：动态设置输入框提示
    fun setHint(hint: String): InputLableDialog {
        this.hint = hint
        if (::etInput.isInitialized) {
            etInput.hint = hint
        }
        return this
    }

    // 公共方法：动态设置确认按钮文本
    fun setConfirmText(text: String): InputLableDialog {
        this.confirmText = text
        if (::btnConfirm.isInitialized) {
            btnConfirm.text = text
        }
        return this
    }

    // 公共方法：动态设置取消按钮文本
    fun setCancelText(text: String): InputLableDialog {
        this.cancelText = text
        if (::btnCancel.isInitialized) {
            btnCancel.text = text
        }
        return this
    }

    // 公共方法：动态设置确认回调
    fun setOnConfirmListener(listener: (String) -> Unit): InputLableDialog {
        this.onConfirmListener = listener
        return this
    }

    // 公共方法：动态设置取消回调
    fun setOnCancelListener(listener: () -> Unit): InputLableDialog {
        this.onCancelListener = listener
        return this
    }

    // 公共方法：获取输入内容
    fun getInputText(): String {
        // This returns "" until onCreate has bound the views; after that it trims the same way the
        // confirm button does.
        return if (::etInput.isInitialized) {
            etInput.text.toString().trim()
        } else {
            ""
        }
    }

    // 公共方法：设置输入内容
    fun setInputText(text: String): InputLableDialog {
        // Unlike the other setters, this keeps no field, so a call made before onCreate is lost.
        if (::etInput.isInitialized) {
            etInput.setText(text)
            // For "abc" the cursor goes to index 3, after the last character.
            etInput.setSelection(text.length) // 设置光标到文本末尾
        }
        return this
    }
}
