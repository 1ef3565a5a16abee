package app.plugin.callback;

/**
 * Receives start and finish events, region status changes, and per-package removal or error
 * notices.
 */
public interface PluginEventListener {
    void onStart2();
    void onStatusChanged(VpnRegion region);
    void onFinish2();
    void onPackageRemoved(String packageName);
    void onPackageError(String packageName);
}
