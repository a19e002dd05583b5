package com.weltetra.wslib.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.weltetra.wslib.R

/**
 * The default look of the library's empty layout (R.layout.view_empty): the empty picture and
 * text shown, the progress hidden.
 */
object EmptyView {
    fun setDefStyle(view: View) {
        view.findViewById<View>(R.id.progress)?.visibility = View.GONE
        view.findViewById<ImageView>(R.id.empty_pic)?.apply {
            setImageResource(R.drawable.ws_ic_empty)
            visibility = View.VISIBLE
        }
        view.findViewById<TextView>(R.id.empty_txt)?.apply {
            setText(R.string.ws_empty)
            visibility = View.VISIBLE
        }
    }
}
