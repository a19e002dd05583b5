/*
 * Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk; no registry serves it; no network
 * here). A plain ad: it loads, shows and closes at once, so the app's own ad code runs end to end.
 * What the shown ad earned and where it came from; the stand-in network pays nothing (ecpm "0").
 */
package com.bytedance.sdk.openadsdk.mediation.manager;

import java.util.Collections;
import java.util.Map;

public class MediationAdEcpmInfo {
    /** Bidding type of an ad served by the network's own bidding. */
    private static final int REQ_BIDDING_TYPE_CLIENT = 1;

    private final String slotId;
    private final String requestId;
    private final String ritType;

    public MediationAdEcpmInfo(String slotId, String requestId, String ritType) {
        this.slotId = slotId;
        this.requestId = requestId;
        this.ritType = ritType;
    }

    public String getSdkName() {
        return "pangle";
    }

    public String getCustomSdkName() {
        return "";
    }

    public String getSlotId() {
        return slotId;
    }

    public String getEcpm() {
        return "0";
    }

    public int getReqBiddingType() {
        return REQ_BIDDING_TYPE_CLIENT;
    }

    public String getErrorMsg() {
        return "";
    }

    public String getRequestId() {
        return requestId;
    }

    public String getRitType() {
        return ritType;
    }

    public String getAbTestId() {
        return "";
    }

    public String getScenarioId() {
        return "";
    }

    public String getSegmentId() {
        return "";
    }

    public String getChannel() {
        return "";
    }

    public String getSubChannel() {
        return "";
    }

    public Map<String, String> getCustomData() {
        return Collections.emptyMap();
    }
}
