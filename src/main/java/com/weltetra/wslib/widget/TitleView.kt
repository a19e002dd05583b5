package com.weltetra.wslib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.weltetra.wslib.R

/**
 * A settings row: the title (app:ws_title) on the left, a sub title and an arrow on the right.
 */
class TitleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val title: TextView
    private val sub: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        LayoutInflater.from(context).inflate(R.layout.ws_view_title, this, true)
        title = findViewById<TextView>(R.id.ws_title_text)!!
        sub = findViewById<TextView>(R.id.ws_title_sub)!!
        val a = context.obtainStyledAttributes(attrs, R.styleable.TitleView)
        title.text = a.getString(R.styleable.TitleView_ws_title) ?: ""
        a.recycle()
        // A row without its own horizontal padding gets 16 dp on both sides.
        if (paddingLeft == 0 && paddingRight == 0) {
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, paddingTop, pad, paddingBottom)
        }
        // The whole row takes the click.
        isClickable = true
    }

    fun subTitle(text: CharSequence?) {
        sub.text = text ?: ""
    }
}
