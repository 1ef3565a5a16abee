// Stand-in for the VPN client core's profile store: keeps saved profiles by UUID for the life of
// the process (held in memory only, so the password is never written to disk), where the VPN
// service started by VpnLauncher looks its profile up.
package vpn.client.core.control;

import android.content.Context;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import vpn.client.core.ConnectionProfile;

public final class ProfileStore {
    private static final Map<UUID, ConnectionProfile> PROFILES = new ConcurrentHashMap<>();

    private ProfileStore() {
    }

    public static void save(Context context, ConnectionProfile profile) {
        if (profile == null) {
            throw new IllegalArgumentException("profile is null");
        }
        PROFILES.put(profile.mUuid, profile);
    }

    /** The saved profile with that UUID, or null. */
    public static ConnectionProfile get(UUID uuid) {
        return uuid == null ? null : PROFILES.get(uuid);
    }
}
