package com.weltetra.wslib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.RectF
import android.graphics.Shader
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * A LinePagerIndicator whose line fades from the current colour to [endColor], and in
 * MODE_EXACTLY sits xOffset right of the title's centre (the other modes already use xOffset to
 * trim the line).
 */
class OffsetLinePagerIndicator(context: Context) : LinePagerIndicator(context) {
    var endColor: Int = Color.TRANSPARENT
    private val drawRect = RectF()

    override fun onDraw(canvas: Canvas) {
        val line = lineRect
        if (line.width() <= 0f) {
            return
        }
        val shift = if (mode == MODE_EXACTLY) xOffset else 0f
        drawRect.set(line.left + shift, line.top, line.right + shift, line.bottom)
        paint.shader = LinearGradient(
            drawRect.left, 0f, drawRect.right, 0f,
            paint.color, endColor, Shader.TileMode.CLAMP
        )
        canvas.drawRoundRect(drawRect, roundRadius, roundRadius, paint)
        paint.shader = null
    }
}
