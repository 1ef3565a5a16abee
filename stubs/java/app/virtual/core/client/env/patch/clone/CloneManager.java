// Plain stand-in for the virtual-app engine, which can't be had.
package app.virtual.core.client.env.patch.clone;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The engine's clone patch: packages whose clone-specific state is kept, and the cleanup of that
 * state. Off unless enabled.
 */
public class CloneManager {
    private static final CloneManager INSTANCE = new CloneManager();

    private volatile boolean enabled;
    private final Set<String> patchedPackages = Collections.synchronizedSet(new HashSet<String>());

    private CloneManager() {
    }

    public static CloneManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void addPackage(String packageName) {
        patchedPackages.add(packageName);
    }

    public boolean contains(String packageName) {
        return patchedPackages.contains(packageName);
    }

    /** Drops the clone state of every package. */
    public void cleanup() {
        patchedPackages.clear();
    }
}
