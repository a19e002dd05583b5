/*
 * Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk; no registry serves it; no network
 * here). A plain ad: it loads, shows and closes at once, so the app's own ad code runs end to end.
 * The mediation state of one loaded ad: ready until destroyed, and the ecpm of its showing.
 */
package com.bytedance.sdk.openadsdk.mediation.manager;

import java.util.UUID;

public class MediationBaseManager {
    private final MediationAdEcpmInfo ecpmInfo;
    private volatile boolean destroyed;
    private volatile boolean shown;

    public MediationBaseManager(String slotId, String ritType) {
        ecpmInfo = new MediationAdEcpmInfo(slotId, UUID.randomUUID().toString(), ritType);
    }

    public boolean isReady() {
        return !destroyed && !shown;
    }

    /** Marks the ad as shown (an ad shows once). */
    public void shown() {
        shown = true;
    }

    /** The ecpm of the showing; null before the ad was shown. */
    public MediationAdEcpmInfo getShowEcpm() {
        return shown ? ecpmInfo : null;
    }

    public void destroy() {
        destroyed = true;
    }
}
