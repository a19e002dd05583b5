/*
 * Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk; no registry serves it; no network
 * here). A plain ad: it loads, shows and closes at once, so the app's own ad code runs end to end.
 * init keeps the settings; start checks them and answers on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {
    static final int ERROR_NOT_STARTED = 4000;
    private static final TTAdManager AD_MANAGER = new TTAdManager();
    private static volatile TTAdConfig config;
    private static volatile boolean started;

    private TTAdSdk() {
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TTAdConfig adConfig = config;
            if (adConfig == null) {
                callback.fail(ERROR_NOT_STARTED, "TTAdSdk.init has not been called");
            } else if (adConfig.getAppId() == null || adConfig.getAppId().isEmpty()) {
                callback.fail(ERROR_NOT_STARTED, "no app id");
            } else {
                started = true;
                callback.success();
            }
        });
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }

    static boolean isStarted() {
        return started;
    }
}
