// Stand-in for the VPN client core's launcher: saves the profile and starts OpenVPNService for
// it. (The caller has already asked for VPN permission with VpnService.prepare.)
package vpn.client.core.control;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.core.OpenVPNService;
import vpn.client.core.ConnectionProfile;
import vpn.client.core.log.VpnLog;

public final class VpnLauncher {
    private VpnLauncher() {
    }

    public static void start(ConnectionProfile profile, Context context) {
        ProfileStore.save(context, profile);
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, profile.mUuid.toString());
        VpnLog.info("start vpn: " + profile);
        context.startService(intent);
    }
}
