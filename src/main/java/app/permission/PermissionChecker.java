/*
 * Checks single runtime permissions against the application context and opens this app's page in
 * system settings, where the user can grant them by hand.
 */
package app.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import app.util.AppContext;

public class PermissionChecker {

    public static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(AppContext.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(String permission) {
        return isGranted(permission);
    }

    public static void openAppSettings(Activity activity) {
        // The "package" URI with this app's package name makes the settings screen show this app's
        // details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
