/*
 * Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk; no registry serves it; no network
 * here). A plain ad: it loads, shows and closes at once, so the app's own ad code runs end to end.
 * The loader: once the SDK has started, every request loads at once on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

class LocalAdNative implements TTAdNative {
    private static final String NOT_STARTED = "TTAdSdk has not started";

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    LocalAdNative(Context context) {
        this.context = context;
    }

    @Override
    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        mainHandler.post(() -> {
            if (!TTAdSdk.isStarted()) {
                listener.onError(TTAdSdk.ERROR_NOT_STARTED, NOT_STARTED);
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd(new MediationBaseManager(adSlot.getCodeId(), "reward_video"));
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        mainHandler.post(() -> {
            if (!TTAdSdk.isStarted()) {
                listener.onError(TTAdSdk.ERROR_NOT_STARTED, NOT_STARTED);
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd(new MediationBaseManager(adSlot.getCodeId(), "full_screen_video"));
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    /** The timeout does not come into play: the stand-in answers at once. */
    @Override
    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
        mainHandler.post(() -> {
            if (!TTAdSdk.isStarted()) {
                listener.onSplashLoadFail(new CSJAdError(TTAdSdk.ERROR_NOT_STARTED, NOT_STARTED));
                return;
            }
            CSJSplashAd ad = new CSJSplashAd(context, new MediationBaseManager(adSlot.getCodeId(), "splash"));
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }
}
