// Plain stand-in for the virtual-app engine, which can't be had.
package virtualcore.user;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.server.pm.VirtualRegistry;

/**
 * The virtual space's users.
 */
public class VirtualUsers {
    private VirtualUsers() {
    }

    /** The ids of the virtual users, ascending; user 0 always exists. */
    public static int[] getUserIds() {
        return VirtualRegistry.get(VirtualCore.get().getContext()).getUserIds();
    }
}
