// Stand-in for the Pangle (CSJ) ad SDK's TTAdConfig and its Builder: holds the settings the app
// passes to TTAdSdk.init; only the app id is checked.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private final String appId;
    private final boolean debug;
    private final boolean asyncInit;

    TTAdConfig(Builder b) {
        this.appId = b.appId;
        this.debug = b.debug;
        this.asyncInit = b.asyncInit;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isAsyncInit() {
        return asyncInit;
    }

    public static class Builder {
        private String appId;
        private boolean debug;
        private boolean asyncInit;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder asyncInit(boolean async) {
            this.asyncInit = async;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
