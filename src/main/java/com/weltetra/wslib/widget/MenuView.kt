package com.weltetra.wslib.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * One tab of a MenuLayout: a text with its icon (android:drawableTop). Selecting it sets the
 * selected state, so a colour state list text colour and a selector drawable show it.
 */
class MenuView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr), MenuLayout.Menu {

    override fun select(isSelect: Boolean) {
        isSelected = isSelect
    }
}
