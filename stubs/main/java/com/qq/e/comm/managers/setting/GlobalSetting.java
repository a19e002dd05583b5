/*
 * Stand-in for an ad network SDK's global settings (com.qq.e.comm.managers.setting; no registry
 * serves it): keeps the settings the app gives it; the stand-in ad networks collect nothing.
 */
package com.qq.e.comm.managers.setting;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class GlobalSetting {
    private static volatile Map<String, Object> convOptimizeInfo = Collections.emptyMap();

    private GlobalSetting() {
    }

    public static void setConvOptimizeInfo(Map<String, Object> info) {
        convOptimizeInfo = Collections.unmodifiableMap(new HashMap<>(info));
    }
}
