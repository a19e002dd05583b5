/*
 * Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk; no registry serves it; no network
 * here). A plain ad: it loads, shows and closes at once, so the app's own ad code runs end to end.
 * The mediation part of an ad request: extra data per network and the bid notice flag.
 */
package com.bytedance.sdk.openadsdk.mediation.ad;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MediationAdSlot {
    private final Map<String, Object> extraObjects;
    private final boolean bidNotify;

    private MediationAdSlot(Builder builder) {
        extraObjects = Collections.unmodifiableMap(new HashMap<>(builder.extraObjects));
        bidNotify = builder.bidNotify;
    }

    public static class Builder {
        private final Map<String, Object> extraObjects = new HashMap<>();
        private boolean bidNotify;

        public Builder setExtraObject(String key, Object value) {
            extraObjects.put(key, value);
            return this;
        }

        public Builder setBidNotify(boolean bidNotify) {
            this.bidNotify = bidNotify;
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot(this);
        }
    }
}
