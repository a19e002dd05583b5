/*
 * Shows a count as text and can animate the change from a previous value by counting integers up
 * or down over 500 ms. setContent first cancels any running animation through the stored
 * disposable, then either sets the text directly or starts doAnim.
 */
package com.weltetra.wslib.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatTextView
import com.weltetra.wslib.net.JUtils
import com.weltetra.wslib.trimDot
import io.reactivex.rxjava3.disposables.Disposable

/**
 * 显示数量的组件(带滚动效果的显示)
 */
class NumberRollingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatTextView(context, attrs, defStyleAttr) {
    private var oldNum: Int = 0
    private var newNum: Int = 0
    private var disposable: Disposable? = null

    fun setContent(
        num: String, old: String, isAnim: Boolean = false
    ) {    // num 最终显示的内容，old：上一次的值，如果isAnim && num != old 则会做动画出现数字
        disposable?.dispose()
        // Animates only when requested and the strings differ; otherwise num is shown exactly as
        // given.
        if (num != old && isAnim) {
            newNum = JUtils.toNumber(num.trimDot())
            oldNum = JUtils.toNumber(old.trimDot())
            doAnim()
        } else {
            text = num
        }
    }

    fun doAnim() {
        // If the inputs convert to 3 and 10, the text steps through 3, 4 … 10 linearly and ends as
        // newNum's digits rather than the num string.
        val valueAnim = ValueAnimator.ofInt(oldNum, newNum)
        valueAnim.duration = 500
        valueAnim.interpolator = LinearInterpolator()
        valueAnim.addUpdateListener {
            text = it.animatedValue.toString()
        }
        valueAnim.start()
        // Cancelled by the next setContent, so an older count cannot overwrite a newer text.
        disposable = Disposable.fromAction { valueAnim.cancel() }
    }
}
