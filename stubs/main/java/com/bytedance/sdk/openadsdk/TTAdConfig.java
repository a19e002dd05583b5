/*
 * Stand-in for the ad network SDK (com.bytedance.sdk.openadsdk; no registry serves it; no network
 * here). A plain ad: it loads, shows and closes at once, so the app's own ad code runs end to end.
 * The SDK's start settings.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private final String appId;
    private final boolean debug;
    private final boolean useMediation;
    private final boolean supportMultiProcess;
    private final TTCustomController customController;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
        debug = builder.debug;
        useMediation = builder.useMediation;
        supportMultiProcess = builder.supportMultiProcess;
        customController = builder.customController;
    }

    public String getAppId() {
        return appId;
    }

    public static class Builder {
        private String appId;
        private boolean debug;
        private boolean useMediation;
        private boolean supportMultiProcess;
        private TTCustomController customController;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            this.useMediation = useMediation;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public Builder customController(TTCustomController customController) {
            this.customController = customController;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
