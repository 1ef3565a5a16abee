/*
 * Decides, from the Android version and this app's own declared permissions, whether it can see
 * every installed device package.
 */
package app.util2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.util.AppContext;

/**
 * Whether the host can tell that a device app a clone runs from was uninstalled: only when it can
 * see every device package (before Android 11, or with QUERY_ALL_PACKAGES requested). Otherwise a
 * device app merely hidden from the host would look uninstalled and its clone be dropped.
 */
public class HostAppChecker {

    public static boolean isEnabled() {
        // Before API 30 (R) there is no package visibility filtering, so the answer is always
        // true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return true;
        }
        Context ctx = AppContext.getContext();
        if (ctx == null) {
            return false;
        }
        try {
            // Checks the permissions the app declares, not whether they are granted; a declared
            // QUERY_ALL_PACKAGES is enough.
            PackageInfo self = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (self.requestedPermissions != null) {
                for (String p : self.requestedPermissions) {
                    if (Manifest.permission.QUERY_ALL_PACKAGES.equals(p)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // No context, the own package not being found, or the permission not being declared all
        // give false.
        return false;
    }
}
