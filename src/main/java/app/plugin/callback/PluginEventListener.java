package app.plugin.callback;

/**
 * VpnManager's listener: a connect is being prepared, each status text on the way, connected with
 * the region, the failure message, and disconnected.
 */
public interface PluginEventListener {
    /** A connect started: the line is being pinged and authorized. */
    void onStateReset();
    /** A step on the way, as text for the user. */
    void onStatusMessage(String message);
    /** Connected through the given region. */
    void onStatusChanged(VpnRegion region);
    /** The connect failed (refused at authorize, no node, or the core failed). */
    void onConnectFailed(String message);
    void onDisconnected();
}
