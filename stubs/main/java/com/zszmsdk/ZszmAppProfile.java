/*
 * Stand-in for the maker's service SDK (com.zszmsdk; no registry serves it): the app profile of
 * this device, made by ZszmSdk.init.
 */
package com.zszmsdk;

public class ZszmAppProfile {
    /** The device code the service knows this device by (ZszmPropertiesUtils.getDeviceId). */
    public String dDeviceCode;
    private final boolean whiteList;

    public ZszmAppProfile(String dDeviceCode, boolean whiteList) {
        this.dDeviceCode = dDeviceCode;
        this.whiteList = whiteList;
    }

    /** Whitelisted devices are shown no ads. */
    public boolean isWhiteList() {
        return whiteList;
    }
}
