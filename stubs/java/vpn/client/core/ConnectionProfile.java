// Stand-in for the VPN client core's ConnectionProfile (an OpenVPN profile): what
// control.ProfileConfigReader reads out of a config text, plus the fields the app fills in
// (name, creator, user name, password, excluded routes). checkProfile validates it for real.
package vpn.client.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ConnectionProfile {
    public final UUID mUuid = UUID.randomUUID();

    // Filled by the app.
    public String mName;
    public String mProfileCreator;
    public String mUsername;
    public String mPassword;
    /** Routes that bypass the tunnel, one "address/prefix" or "address" per line. */
    public String mExcludedRoutes;

    // Filled from the config text by ProfileConfigReader.
    public String mServerName;
    public String mServerPort = ConnectConfig.DEFAULT_PORT;
    public boolean mUseUdp = true;
    public String mDevType = "tun";
    /** "auth-user-pass": the server wants a user name and password. */
    public boolean mAuthUserPass;
    /** "auth": the HMAC digest name, or null for OpenVPN's default. */
    public String mAuth;
    public String mCipher;
    public String mCaInline;
    public String mTlsAuthInline;
    public boolean mUseDefaultRoute;
    /** Routes pushed into the tunnel, each "address/prefix". */
    public final List<String> mRoutes = new ArrayList<>();
    public final List<String> mDnsServers = new ArrayList<>();

    /**
     * The app's R.string.no_error_found when the profile can be started, otherwise the id of a
     * string naming the problem: a missing or malformed server host or port, an unsupported
     * device or a malformed route. (The error ids are framework strings, since this stand-in may
     * name no app string but no_error_found.)
     */
    public int checkProfile(Context context) {
        if (!isHost(mServerName)) {
            return android.R.string.httpErrorBadUrl;
        }
        int port = parsePort(mServerPort);
        if (port < 1 || port > 65535) {
            return android.R.string.httpErrorBadUrl;
        }
        if (!"tun".equals(mDevType)) {
            return android.R.string.httpErrorUnsupportedScheme;
        }
        for (String route : mRoutes) {
            if (!isCidr(route)) {
                return android.R.string.httpErrorBadUrl;
            }
        }
        for (String dns : mDnsServers) {
            if (parseIpv4(dns) == null) {
                return android.R.string.httpErrorBadUrl;
            }
        }
        return com.talrobex.gallara.R.string.no_error_found;
    }

    /** The excluded routes split into their non-empty entries. */
    public List<String> getExcludedRouteList() {
        List<String> list = new ArrayList<>();
        if (mExcludedRoutes != null) {
            for (String s : mExcludedRoutes.split("[\\s,]+")) {
                if (!s.isEmpty()) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    static int parsePort(String port) {
        if (port == null) {
            return -1;
        }
        try {
            return Integer.parseInt(port.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A dotted IPv4 address or a host name (letters, digits, '-' and '.', whose last label is not
     * all digits).
     */
    static boolean isHost(String host) {
        if (host == null || host.isEmpty() || host.length() > 253) {
            return false;
        }
        if (parseIpv4(host) != null) {
            return true;
        }
        String[] labels = host.split("\\.", -1);
        for (String label : labels) {
            if (label.isEmpty() || label.length() > 63
                    || label.startsWith("-") || label.endsWith("-")) {
                return false;
            }
            for (int i = 0; i < label.length(); i++) {
                char c = label.charAt(i);
                if (!(c == '-' || (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z')
                        || (c >= 'A' && c <= 'Z'))) {
                    return false;
                }
            }
        }
        String last = labels[labels.length - 1];
        for (int i = 0; i < last.length(); i++) {
            if (!Character.isDigit(last.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** "a.b.c.d/n" with 0 <= n <= 32. */
    static boolean isCidr(String route) {
        int slash = route.indexOf('/');
        if (slash < 0) {
            return false;
        }
        if (parseIpv4(route.substring(0, slash)) == null) {
            return false;
        }
        try {
            int prefix = Integer.parseInt(route.substring(slash + 1));
            return prefix >= 0 && prefix <= 32;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The four octets of a dotted IPv4 address, or null when it is not one. */
    public static int[] parseIpv4(String s) {
        if (s == null) {
            return null;
        }
        String[] parts = s.trim().split("\\.", -1);
        if (parts.length != 4) {
            return null;
        }
        int[] octets = new int[4];
        for (int i = 0; i < 4; i++) {
            String p = parts[i];
            if (p.isEmpty() || p.length() > 3) {
                return null;
            }
            for (int k = 0; k < p.length(); k++) {
                if (!Character.isDigit(p.charAt(k))) {
                    return null;
                }
            }
            int v = Integer.parseInt(p);
            if (v > 255) {
                return null;
            }
            octets[i] = v;
        }
        return octets;
    }

    @Override
    public String toString() {
        // The password is never printed.
        return "ConnectionProfile{name=" + mName + ", server=" + mServerName + ":" + mServerPort
                + "/" + (mUseUdp ? "udp" : "tcp") + ", dev=" + mDevType
                + ", authUserPass=" + mAuthUserPass + ", auth=" + mAuth + ", cipher=" + mCipher
                + ", defaultRoute=" + mUseDefaultRoute + ", routes=" + mRoutes
                + ", dns=" + mDnsServers + ", user=" + mUsername + "}";
    }
}
