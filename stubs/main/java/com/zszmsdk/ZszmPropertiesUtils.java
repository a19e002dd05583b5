/*
 * Stand-in for the maker's service SDK (com.zszmsdk; no registry serves it): the device id, made
 * once per install and kept in the SDK's preferences.
 */
package com.zszmsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class ZszmPropertiesUtils {
    static final String PREFS = "zszm_sdk";
    private static final String KEY_DEVICE_ID = "device_id";

    private ZszmPropertiesUtils() {
    }

    /** The device id of this install; without a context, the one ZszmSdk.init was given is used. */
    public static synchronized String getDeviceId(Context context) {
        Context c = context != null ? context : ZszmSdk.getInstance().requireApplication();
        SharedPreferences prefs = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
