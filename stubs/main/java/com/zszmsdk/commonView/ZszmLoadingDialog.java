/*
 * Stand-in for the maker's service SDK (com.zszmsdk; no registry serves it): a loading dialog, a
 * spinning progress view on a rounded dark panel, built in code.
 */
package com.zszmsdk.commonView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ZszmLoadingDialog extends Dialog {
    public ZszmLoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = getContext().getResources().getDisplayMetrics().density;
        GradientDrawable panel = new GradientDrawable();
        panel.setColor(0xCC000000);
        panel.setCornerRadius(12 * density);
        FrameLayout root = new FrameLayout(getContext());
        root.setBackground(panel);
        int pad = (int) (24 * density);
        root.setPadding(pad, pad, pad, pad);
        ProgressBar progress = new ProgressBar(getContext());
        progress.setIndeterminate(true);
        root.addView(progress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }
}
