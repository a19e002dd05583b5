package com.weltetra.wslib.widget.helper

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [gap] pixels between items, along the list's direction (between the columns too in a
 * grid). [itemOffsets] then gets each item's offsets and the item count to change them.
 */
class GapDecoration(
    private val gap: Int,
    private val itemOffsets: ((outRect: Rect, itemCount: Int) -> Unit)? = null
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val itemCount = state.itemCount
        if (position != RecyclerView.NO_POSITION) {
            when (val lm = parent.layoutManager) {
                is GridLayoutManager -> {
                    val span = lm.spanCount
                    val column = position % span
                    // Each column gives up the same width: column c has c/span of the gap on its
                    // left and the rest on its right.
                    if (lm.orientation == RecyclerView.VERTICAL) {
                        outRect.left = column * gap / span
                        outRect.right = gap - (column + 1) * gap / span
                        if (position >= span) outRect.top = gap
                    } else {
                        outRect.top = column * gap / span
                        outRect.bottom = gap - (column + 1) * gap / span
                        if (position >= span) outRect.left = gap
                    }
                }

                is LinearLayoutManager -> {
                    if (position > 0) {
                        if (lm.orientation == RecyclerView.HORIZONTAL) outRect.left = gap else outRect.top = gap
                    }
                }
            }
        }
        itemOffsets?.invoke(outRect, itemCount)
    }
}
