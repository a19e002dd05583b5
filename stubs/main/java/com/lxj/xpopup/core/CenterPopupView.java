// Stand-in for the XPopup library (not served by Maven Central here): a popup in the middle of the
// screen. Its content goes into centerPopupContainer: by default the layout named by
// getImplLayoutId, or whatever a subclass's addInnerContent puts there (kept in contentView).
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CenterPopupView extends BasePopupView {
    protected FrameLayout centerPopupContainer;
    protected View contentView;

    public CenterPopupView(Context context) {
        super(context);
        centerPopupContainer = new FrameLayout(context);
        addView(centerPopupContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The layout inflated as the popup's content; 0 when addInnerContent is overridden instead. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Puts the content into centerPopupContainer. */
    protected void addInnerContent() {
        int layoutId = getImplLayoutId();
        if (layoutId == 0) {
            throw new IllegalStateException(getClass().getName()
                    + " gives no layout: override getImplLayoutId or addInnerContent");
        }
        contentView = LayoutInflater.from(getContext()).inflate(layoutId, centerPopupContainer, false);
        centerPopupContainer.addView(contentView);
    }

    @Override
    protected void initPopupContent() {
        if (centerPopupContainer.getChildCount() == 0) {
            addInnerContent();
        }
    }
}
