/*
 * Stand-in for the maker's service SDK (com.zszmsdk; no registry serves it; no network here).
 * init makes the app profile of this device, the remote config comes from settings, and
 * activation is recorded in the SDK's preferences.
 * Settings (system properties): "zszm.config" = the remote config as "key=value,key=value"
 * (default none), "zszm.whitelist" = "true" to whitelist this device (default false).
 */
package com.zszmsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ZszmSdk {
    public static final String CONFIG_PROPERTY = "zszm.config";
    public static final String WHITELIST_PROPERTY = "zszm.whitelist";
    private static final String KEY_ACTIVATED_AT = "activated_at";
    private static final String KEY_ACTIVATIONS = "activations";

    private static volatile ZszmSdk instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Application application;
    private volatile ZszmAppProfile appProfile = new ZszmAppProfile("", false);

    private ZszmSdk() {
    }

    public static ZszmSdk getInstance() {
        if (instance == null) {
            synchronized (ZszmSdk.class) {
                if (instance == null) {
                    instance = new ZszmSdk();
                }
            }
        }
        return instance;
    }

    /** Makes this device's app profile and answers true on the main thread. */
    public void init(Application app, ZszmSdkListener<Boolean> listener) {
        application = app;
        appProfile = new ZszmAppProfile(ZszmPropertiesUtils.getDeviceId(app),
                Boolean.parseBoolean(System.getProperty(WHITELIST_PROPERTY, "false")));
        mainHandler.post(() -> listener.onSuccess(true));
    }

    /** The profile made by init (an empty device code before init). */
    public ZszmAppProfile getAppProfile() {
        return appProfile;
    }

    /** The app's remote config, read from the "zszm.config" setting. */
    public Map<String, String> getAppConfig() {
        Map<String, String> config = new LinkedHashMap<>();
        for (String entry : System.getProperty(CONFIG_PROPERTY, "").split(",")) {
            int eq = entry.indexOf('=');
            if (eq > 0) {
                config.put(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim());
            }
        }
        return Collections.unmodifiableMap(config);
    }

    /**
     * Reports this device's activation: the first activation time and the count are kept in the
     * SDK's preferences; answers true on the main thread.
     */
    public void activate(Activity activity, ZszmSdkListener<Boolean> listener) {
        SharedPreferences prefs = activity.getSharedPreferences(ZszmPropertiesUtils.PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_ACTIVATED_AT)) {
            editor.putLong(KEY_ACTIVATED_AT, System.currentTimeMillis());
        }
        editor.putInt(KEY_ACTIVATIONS, prefs.getInt(KEY_ACTIVATIONS, 0) + 1).apply();
        mainHandler.post(() -> listener.onSuccess(true));
    }

    /** The application given to init (used by the SDK's own classes). */
    public Application requireApplication() {
        if (application == null) {
            throw new IllegalStateException("ZszmSdk.init has not been called");
        }
        return application;
    }
}
