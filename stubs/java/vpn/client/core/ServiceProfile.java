// Stand-in for the VPN client core's ServiceProfile: the profile value the app may push to the
// running VPN service (VpnManager.pushProfile -> OpenVPNService.setServiceProfile). The app only
// passes it along, so it carries nothing of its own.
package vpn.client.core;

public class ServiceProfile {
}
