// Stand-in for the ByteDance analytics SDK's (AppLog) InitConfig: the app id and channel; the two
// settings the app sets are accepted and unused.
package com.bytedance.applog;

public class InitConfig {
    private final String aid;
    private final String channel;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setEnablePlay(boolean enablePlay) {
    }

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }
}
