// Stand-in for the VPN client core's control: stop() ends the running VPN service's connection,
// which then reports DISCONNECTED. Does nothing when no VPN service is running.
package vpn.client.core.control;

import de.blinkt.openvpn.core.OpenVPNService;

public final class VpnControl {
    private VpnControl() {
    }

    public static void stop() {
        OpenVPNService.stopRunning();
    }
}
