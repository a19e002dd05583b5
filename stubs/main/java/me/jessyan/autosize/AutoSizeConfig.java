// Stand-in for the AndroidAutoSize library (not served by Maven Central here): the one shared
// set of screen-adaptation settings (units covered, private font scale). The app declares no
// design size, so nothing here rescales the screen; the settings are kept for whoever reads them.
package me.jessyan.autosize;

import me.jessyan.autosize.unit.UnitsManager;

public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private final UnitsManager unitsManager = new UnitsManager();
    // 0 means the system font scale applies.
    private float privateFontScale;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }

    public float getPrivateFontScale() {
        return privateFontScale;
    }

    public AutoSizeConfig setPrivateFontScale(float fontScale) {
        if (fontScale < 0f) {
            throw new IllegalArgumentException("font scale must be 0 or more: " + fontScale);
        }
        privateFontScale = fontScale;
        return this;
    }
}
