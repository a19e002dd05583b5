// Stand-in for the XPopup library (not served by Maven Central here): a popup is a view shown
// centred in its own Dialog over a dimmed screen. On the first show the subclass builds its
// content (initPopupContent) and onCreate runs once; back key and outside touches close it as the
// builder's settings say. show/dismiss may be called from any thread; like XPopup's closing
// animation, dismiss takes the popup off screen only after the current event, so what a click
// posts on the popup's views still runs.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    private Dialog dialog;
    private boolean created;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable close = () -> dialog.dismiss();

    public BasePopupView(Context context) {
        super(context);
    }

    /** Builds the popup's views; called once, before onCreate. */
    protected abstract void initPopupContent();

    /** Called once, after the content was built and before the popup first shows. */
    protected void onCreate() {
        // Subclasses set up their content here; the base popup has nothing more to prepare.
    }

    public BasePopupView show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::show);
            return this;
        }
        mainHandler.removeCallbacks(close);
        if (!created) {
            created = true;
            initPopupContent();
            onCreate();
        }
        if (dialog == null) {
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.CENTER);
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(0.5f);
                window.setLayout(popupInfo.popupWidth > 0 ? popupInfo.popupWidth
                        : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        dialog.setCancelable(Boolean.TRUE.equals(popupInfo.dismissOnBackPressed));
        dialog.setCanceledOnTouchOutside(Boolean.TRUE.equals(popupInfo.dismissOnTouchOutside));
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::dismiss);
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            mainHandler.post(close);
        }
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }
}
