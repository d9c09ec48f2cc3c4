/*
 * Stand-in for the Kuaishou ad-tracking SDK's TurboConfig (not available here). It only holds the
 * settings its builder is given, so TurboAgent.init can log them. Only the members this app calls
 * are present.
 */
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {

    private final String appId;
    private final String appName;
    private final String appChannel;
    private final boolean enableDebug;

    private TurboConfig(TurboConfigBuilder builder) {
        this.appId = builder.appId;
        this.appName = builder.appName;
        this.appChannel = builder.appChannel;
        this.enableDebug = builder.enableDebug;
    }

    @Override
    public String toString() {
        return "TurboConfig{appId=" + appId + ", appName=" + appName + ", appChannel=" + appChannel
                + ", enableDebug=" + enableDebug + "}";
    }

    public static class TurboConfigBuilder {

        private String appId;
        private String appName;
        private String appChannel;
        private boolean enableDebug;

        private TurboConfigBuilder() {
        }

        /**
         * The context is ignored, and every setting starts unset (null strings, debug off).
         */
        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public TurboConfigBuilder setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean enableDebug) {
            this.enableDebug = enableDebug;
            return this;
        }

        public TurboConfig build() {
            return new TurboConfig(this);
        }
    }
}
