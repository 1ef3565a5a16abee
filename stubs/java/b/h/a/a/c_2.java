// Stand-in for the channel reader's channel info (b.h.a.a.c_2 in the app, Walle's ChannelInfo):
// a() is the channel name.
package b.h.a.a;

public class c_2 {
    private final String channel;

    public c_2(String channel) {
        this.channel = channel;
    }

    /** The channel name. */
    public String a() {
        return channel;
    }

    @Override
    public String toString() {
        return "ChannelInfo{channel=" + channel + "}";
    }
}
