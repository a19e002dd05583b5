/*
 * Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk; no registry serves it; no network
 * here). A plain ad: it loads, shows and closes at once, so the app's own ad code runs end to end.
 * Constants of ad requests.
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 2;

    private TTAdConstant() {
    }
}
