/*
 * Stand-in for the maker's ad layer core (com.milaVo; no registry serves it): one ad source of a
 * slot: the network ("GROMORE") and that network's ad code id.
 */
package com.milaVo;

public class AdsResultSlotItem {
    public static final String PLATFORM_GROMORE = "GROMORE";

    private final String platform;
    private final String adc;

    public AdsResultSlotItem(String platform, String adc) {
        this.platform = platform;
        this.adc = adc;
    }

    public String getPlatform() {
        return platform;
    }

    /** The network's ad code id. */
    public String getAdc() {
        return adc;
    }
}
