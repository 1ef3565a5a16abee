// Stand-in for the VPN client core's log (vpn.client.core.log.VpnLog, which the app also reaches
// under its obfuscated name c.a.a.h.a): writes to android.util.Log under one tag.
package vpn.client.core.log;

import android.util.Log;

public final class VpnLog {
    public static final String TAG = "VpnCore";

    /** When false, info lines are dropped; errors are always written. */
    public static volatile boolean debug;

    private VpnLog() {
    }

    public static void info(String msg) {
        if (debug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
