// Stand-in for Walle's ChannelInfo, the channel reader's channel info: getChannel() is the
// channel name.
package com.meituan.android.walle;

public class ChannelInfo {
    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    /** The channel name. */
    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "ChannelInfo{channel=" + channel + "}";
    }
}
