/*
 * Builds on PermissionChecker to test several permissions at once, and keeps one app-wide flag in
 * SharedPrefs recording that a request has been made.
 */
package app.permission;

import app.prefs.SharedPrefs;

import java.util.Map;

public class PermissionUtils {

    /** PermissionHelper records a result of -2 for a permission denied with "don't ask again". */
    public static final int DENIED_FOREVER = -2;
    private static final String KEY_REQUESTED = "key_permission_requested";

    public static boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            // Stops at the first permission not granted; an empty list returns true.
            if (!PermissionChecker.isGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    /** After the rationale was shown once, later requests go straight to the system dialog. */
    public static boolean shouldRequestDirectly(String[] permissions) {
        // The flag covers the whole app and is set by recordRequest.
        return SharedPrefs.getBoolean(KEY_REQUESTED, false);
    }

    public static void recordRequest() {
        SharedPrefs.putBoolean(KEY_REQUESTED, true);
    }

    public static boolean hasDeniedForever(Map<String, Integer> results) {
        // containsValue compares the boxed value -2 with each result; a null map returns false.
        return results != null && results.containsValue(DENIED_FOREVER);
    }
}
