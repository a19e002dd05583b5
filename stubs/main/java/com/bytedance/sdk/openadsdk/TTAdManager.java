/*
 * Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk; no registry serves it; no network
 * here). A plain ad: it loads, shows and closes at once, so the app's own ad code runs end to end.
 * Makes the ad loaders.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new LocalAdNative(context);
    }
}
