package com.weltetra.wslib.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.weltetra.wslib.R

/**
 * A page's top bar: a back button and a centred title. The title comes from app:ws_title or
 * setTitle; app:ws_showBack="false" hides the back button.
 * Back goes through the activity's back dispatcher, so a page that handles back itself (a
 * confirmation) still sees it; otherwise the activity finishes.
 */
class WActionBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val back: View
    private val title: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.ws_view_action_bar, this, true)
        back = findViewById<View>(R.id.ws_action_back)!!
        title = findViewById<TextView>(R.id.ws_action_title)!!
        val a = context.obtainStyledAttributes(attrs, R.styleable.WActionBar)
        title.text = a.getString(R.styleable.WActionBar_ws_title) ?: ""
        back.visibility = if (a.getBoolean(R.styleable.WActionBar_ws_showBack, true)) View.VISIBLE else View.GONE
        a.recycle()
        back.setOnClickListener {
            val activity = activity() ?: return@setOnClickListener
            if (activity is ComponentActivity) {
                activity.onBackPressedDispatcher.onBackPressed()
            } else {
                activity.finish()
            }
        }
    }

    fun setTitle(text: CharSequence?) {
        title.text = text ?: ""
    }

    private fun activity(): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) {
                return c
            }
            c = c.baseContext
        }
        return null
    }
}
