package com.weltetra.wslib.ui

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder that looks its views up by id. Ids missing from the item layout are skipped.
 */
class BViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Hands the view with [id] (null when the layout has none) to [block].
     */
    fun <V : View> find(@IdRes id: Int, block: (V?) -> Unit) {
        block.invoke(itemView.findViewById<V>(id))
    }

    fun text(@IdRes id: Int, text: CharSequence?) {
        itemView.findViewById<TextView>(id)?.text = text
    }

    /**
     * [sp] is the text size in sp.
     */
    fun textSize(@IdRes id: Int, sp: Int) {
        itemView.findViewById<TextView>(id)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp.toFloat())
    }

    fun visibility(@IdRes id: Int, visibility: Int) {
        itemView.findViewById<View>(id)?.visibility = visibility
    }

    fun visible(@IdRes id: Int) = visibility(id, View.VISIBLE)

    fun invisible(@IdRes id: Int) = visibility(id, View.INVISIBLE)
}
