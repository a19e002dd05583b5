// Stand-in for the BackgroundLibrary (not served by Maven Central here): the switch for giving
// plain views bl_ backgrounds. This stand-in styles only its own BL views (BLEditText), which is
// what the switch turned off means; turning injection on is not supported.
package com.noober.background;

public final class BLAutoInjectController {
    private static boolean enableAutoInject;

    private BLAutoInjectController() {
    }

    public static void setEnableAutoInject(boolean enable) {
        if (enable) {
            throw new UnsupportedOperationException(
                    "this stand-in styles only BL views; injection into plain views is not available");
        }
        enableAutoInject = false;
    }

    public static boolean isEnableAutoInject() {
        return enableAutoInject;
    }
}
