// Plain stand-in for the virtual-app engine, which can't be had.
package app.virtual.core.client.env.patch.clone;

/**
 * The engine's clone patch, which keeps clone-specific state of packages. The stand-in runs no
 * cloned code, so the patch is off and there is no state to clean up.
 */
public class CloneManager {
    private static final CloneManager INSTANCE = new CloneManager();

    private CloneManager() {
    }

    public static CloneManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return false;
    }

    /** Drops the clone state of every package. */
    public void cleanup() {
    }
}
