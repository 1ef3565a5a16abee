// Plain stand-in for the virtual-app engine, which can't be had.
package app.virtual.engine.model.launch;

import android.content.Context;
import android.content.Intent;

import com.elrozo.virtual.client.core.VirtualCore;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Launches installed packages. The stand-in runs no cloned code, so a launch starts the device's
 * launch intent for the package (VirtualCore.getLaunchIntent(pkg, userId)) and notes the package as
 * running for that user until VirtualCore.uninstallPackageAsUser / stopPackage / uninstallPackage
 * stops it.
 */
public class AppLauncher {
    private static final AppLauncher INSTANCE = new AppLauncher();

    private final Set<String> running = new HashSet<>();

    private AppLauncher() {
    }

    public static AppLauncher getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the package for userId; false when it is not installed for that user, the device has
     * no launch intent for it, or starting it fails. The last argument is the caller's choice of
     * showing the engine's loading screen, which this stand-in does not have.
     */
    public boolean launch(int userId, String packageName, boolean showLoading) {
        VirtualCore core = VirtualCore.get();
        Context ctx = core.getContext();
        Intent intent = core.getLaunchIntent(packageName, userId);
        if (ctx == null || intent == null) {
            return false;
        }
        try {
            ctx.startActivity(intent);
        } catch (RuntimeException e) {
            return false;
        }
        synchronized (running) {
            running.add(key(packageName, userId));
        }
        return true;
    }

    public boolean isRunning(String packageName, int userId) {
        synchronized (running) {
            return running.contains(key(packageName, userId));
        }
    }

    /** Forgets the package as running for userId; -1 means every user. */
    public void stop(String packageName, int userId) {
        if (packageName == null) {
            return;
        }
        synchronized (running) {
            if (userId >= 0) {
                running.remove(key(packageName, userId));
            } else {
                String prefix = packageName + "@";
                Iterator<String> it = running.iterator();
                while (it.hasNext()) {
                    if (it.next().startsWith(prefix)) {
                        it.remove();
                    }
                }
            }
        }
    }

    private static String key(String packageName, int userId) {
        return packageName + "@" + userId;
    }
}
