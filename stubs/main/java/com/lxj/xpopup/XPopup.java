// Stand-in for the XPopup library (not served by Maven Central here): XPopup.Builder collects the
// popup settings the callers use and hands them to a loading popup or a custom popup.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.impl.LoadingPopupView;

public final class XPopup {
    private XPopup() {
    }

    public static class Builder {
        private final Context context;
        private final PopupInfo popupInfo = new PopupInfo();

        public Builder(Context context) {
            this.context = context;
        }

        /** Whether a touch outside the popup closes it (default true). */
        public Builder dismissOnTouchOutside(Boolean dismiss) {
            popupInfo.dismissOnTouchOutside = dismiss;
            return this;
        }

        /** Whether the back key closes the popup (default true). */
        public Builder dismissOnBackPressed(Boolean dismiss) {
            popupInfo.dismissOnBackPressed = dismiss;
            return this;
        }

        /** The popup's width in px; 0 lets the popup wrap its content. */
        public Builder popupWidth(int width) {
            popupInfo.popupWidth = width;
            return this;
        }

        /** A popup with a spinning progress and an optional title (see LoadingPopupView.setTitle). */
        public LoadingPopupView asLoading() {
            LoadingPopupView popup = new LoadingPopupView(context);
            popup.popupInfo = popupInfo.copy();
            return popup;
        }

        /** Gives the settings to a popup the caller made; show() it to put it on screen. */
        public BasePopupView asCustom(BasePopupView popup) {
            popup.popupInfo = popupInfo.copy();
            return popup;
        }
    }
}
