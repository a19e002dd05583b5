/*
 * Stand-in for the maker's service SDK (com.zszmsdk; no registry serves it): a toast in the
 * middle of the screen, its view built in code.
 */
package com.zszmsdk.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.zszmsdk.ZszmSdk;

public final class ZszmToastUtils {
    private ZszmToastUtils() {
    }

    /** Shows text in a centred toast; style "DARK" is white text on dark, any other dark text on light. */
    public static void showToastCenter(String text, String style) {
        Context context = ZszmSdk.getInstance().requireApplication();
        Runnable show = () -> {
            boolean dark = "DARK".equalsIgnoreCase(style);
            float density = context.getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            background.setColor(dark ? 0xCC000000 : 0xF2FFFFFF);
            background.setCornerRadius(8 * density);
            TextView message = new TextView(context);
            message.setId(android.R.id.message);
            message.setText(text);
            message.setTextColor(dark ? Color.WHITE : 0xFF222222);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            message.setGravity(Gravity.CENTER);
            message.setBackground(background);
            int padH = (int) (16 * density);
            int padV = (int) (10 * density);
            message.setPadding(padH, padV, padH, padV);
            Toast toast = new Toast(context);
            toast.setView(message);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
