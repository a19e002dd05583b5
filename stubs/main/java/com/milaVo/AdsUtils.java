/*
 * Stand-in for the maker's ad layer core (com.milaVo; no registry serves it): screen sizes for ad
 * requests.
 */
package com.milaVo;

import android.content.Context;

public final class AdsUtils {
    private AdsUtils() {
    }

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
