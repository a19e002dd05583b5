/*
 * Stand-in for the maker's ad layer core (com.milaVo; no registry serves it): the ad sources
 * configured for one slot type ("JL" reward video, "CP" interstitial, "KP" splash).
 */
package com.milaVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdsResultSlot {
    private final String slotType;
    private final List<AdsResultSlotItem> slotItems;

    public AdsResultSlot(String slotType, List<AdsResultSlotItem> slotItems) {
        this.slotType = slotType;
        this.slotItems = Collections.unmodifiableList(new ArrayList<>(slotItems));
    }

    public String getSlotType() {
        return slotType;
    }

    public List<AdsResultSlotItem> getSlotItems() {
        return slotItems;
    }
}
