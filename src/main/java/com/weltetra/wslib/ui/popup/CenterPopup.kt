package com.weltetra.wslib.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView

/**
 * A centred popup showing a view the caller built.
 */
class CenterPopup(
    context: Context,
    private val view: View,
    private val popupListener: ((popup: CenterPopup, rootView: View) -> Unit)? = null,
) : CenterPopupView(context) {
    companion object {
        /**
         * Shows [view] in a centred popup. [builderListener] adjusts the XPopup settings first;
         * [popupListener] gets the popup and the view once the popup is created (wire the
         * buttons there).
         */
        fun show(
            context: Context,
            view: View,
            builderListener: ((builder: XPopup.Builder) -> Unit)? = null,
            popupListener: ((popup: CenterPopup, rootView: View) -> Unit)? = null,
        ): CenterPopup {
            val builder = XPopup.Builder(context).apply {
                builderListener?.invoke(this)
            }
            val popup = CenterPopup(context, view, popupListener)
            builder.asCustom(popup).show()
            return popup
        }
    }

    override fun addInnerContent() {
        // A view that was shown before leaves its old container first.
        (view.parent as? ViewGroup)?.removeView(view)
        contentView = view
        val lp = FrameLayout.LayoutParams(
            view.layoutParams ?: ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        lp.gravity = Gravity.CENTER
        centerPopupContainer.addView(view, lp)
    }

    override fun onCreate() {
        super.onCreate()
        popupListener?.invoke(this, view)
    }
}
