/*
 * Stand-in for the maker's ad layer core (com.milaVo; no registry serves it; no network here).
 * Slots are made locally: each known slot type has one GROMORE source, which is handed to the
 * project's own com.milaVo.Gromore.ZszmGromoreAdNativeWrapper. Ad events reported through
 * uploadAdData are kept in getUploadedEvents() and logged.
 */
package com.milaVo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.milaVo.Gromore.ZszmGromoreAdNativeWrapper;
import com.zszmsdk.ZszmSdkListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ZszmAdNativeWrapper {
    public static final String SLOT_REWARD = "JL";
    public static final String SLOT_INTERSTITIAL = "CP";
    public static final String SLOT_SPLASH = "KP";
    private static final String TAG = "ZszmAdNativeWrapper";

    private static volatile ZszmAdNativeWrapper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, AdsResultSlot> slots = new ConcurrentHashMap<>();
    private final List<String> uploadedEvents = Collections.synchronizedList(new ArrayList<>());

    private ZszmAdNativeWrapper() {
    }

    public static ZszmAdNativeWrapper getInstance() {
        if (instance == null) {
            synchronized (ZszmAdNativeWrapper.class) {
                if (instance == null) {
                    instance = new ZszmAdNativeWrapper();
                }
            }
        }
        return instance;
    }

    /** Starts the GROMORE network, with the package name as its app id. */
    public void init(Context context, OnAdInitListener listener) {
        ZszmGromoreAdNativeWrapper.getInstance().init(context, context.getPackageName(), "", listener);
    }

    /** Makes the slots of the chosen types ahead of their first request. */
    public void preLoadingAdUnion(Activity activity, boolean splash, boolean reward, boolean interstitial) {
        if (splash) {
            slotFor(SLOT_SPLASH);
        }
        if (reward) {
            slotFor(SLOT_REWARD);
        }
        if (interstitial) {
            slotFor(SLOT_INTERSTITIAL);
        }
    }

    /** Answers the slot of a known type on the main thread; onFail for an unknown type. */
    public void loadingAdsSlot(String slotType, ZszmSdkListener<AdsResultSlot> listener) {
        mainHandler.post(() -> {
            if (SLOT_REWARD.equals(slotType) || SLOT_INTERSTITIAL.equals(slotType) || SLOT_SPLASH.equals(slotType)) {
                listener.onSuccess(slotFor(slotType));
            } else {
                listener.onFail("404", "no ad slot of type " + slotType);
            }
        });
    }

    /** Shows a reward video from the slot's GROMORE source. */
    public void showAggregationLoadRewardVideoAd(Activity activity, AdsResultSlot slot, OnAdResultListener listener) {
        AdsResultSlotItem item = gromoreItem(slot);
        if (item == null) {
            listener.onError(404, "no GROMORE source in slot " + slot.getSlotType());
            return;
        }
        ZszmGromoreAdNativeWrapper.getInstance().loadRewardVideoAd(activity, item, listener);
    }

    /** Shows an interstitial from the slot's GROMORE source. */
    public void showAggregationInterstitialAd(Activity activity, AdsResultSlot slot, OnAdResultListener listener) {
        AdsResultSlotItem item = gromoreItem(slot);
        if (item == null) {
            listener.onError(404, "no GROMORE source in slot " + slot.getSlotType());
            return;
        }
        ZszmGromoreAdNativeWrapper.getInstance().loadInterstitialAd(activity, item, listener);
    }

    /** Reports one ad event; kept as "slot|state|platform|msg|json". */
    public void uploadAdData(String slot, String nodeState, String platform, String msg, String json) {
        String event = slot + "|" + nodeState + "|" + platform + "|" + msg + "|" + json;
        uploadedEvents.add(event);
        Log.d(TAG, "ad event " + event);
    }

    /** The ad events reported in this process, oldest first. */
    public List<String> getUploadedEvents() {
        synchronized (uploadedEvents) {
            return new ArrayList<>(uploadedEvents);
        }
    }

    private AdsResultSlot slotFor(String slotType) {
        return slots.computeIfAbsent(slotType, type -> {
            List<AdsResultSlotItem> items = new ArrayList<>();
            items.add(new AdsResultSlotItem(AdsResultSlotItem.PLATFORM_GROMORE, "gromore_" + type.toLowerCase()));
            return new AdsResultSlot(type, items);
        });
    }

    private static AdsResultSlotItem gromoreItem(AdsResultSlot slot) {
        for (AdsResultSlotItem item : slot.getSlotItems()) {
            if (AdsResultSlotItem.PLATFORM_GROMORE.equals(item.getPlatform())) {
                return item;
            }
        }
        return null;
    }
}
