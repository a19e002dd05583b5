/*
 * Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk; no registry serves it; no network
 * here). A plain ad: it loads, shows and closes at once, so the app's own ad code runs end to end.
 * A rendered splash: its view shows the ad when it is attached to a window and closes it right
 * after.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class CSJSplashAd {
    /** Close type reported when the splash has run its course. */
    private static final int CLOSE_TYPE_FINISHED = 3;

    private final Context context;
    private final MediationBaseManager mediationManager;
    private SplashAdListener listener;
    private View splashView;

    CSJSplashAd(Context context, MediationBaseManager mediationManager) {
        this.context = context;
        this.mediationManager = mediationManager;
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }

    public View getSplashView() {
        if (splashView == null) {
            FrameLayout view = new FrameLayout(context);
            view.setBackgroundColor(Color.BLACK);
            // A posted runnable of a detached view runs once the view is attached.
            view.post(() -> {
                SplashAdListener l = listener;
                if (l == null || !mediationManager.isReady()) {
                    return;
                }
                mediationManager.shown();
                l.onSplashAdShow(this);
                view.post(() -> l.onSplashAdClose(this, CLOSE_TYPE_FINISHED));
            });
            splashView = view;
        }
        return splashView;
    }
}
