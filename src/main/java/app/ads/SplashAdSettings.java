/*
 * Persists the splash switch, default off, and a per-scene priority string in shared preferences
 * under the key scene plus "_priority"; AdManager parses that string as a JSON array of channel
 * codes.
 */
package app.ads;

import app.prefs.SharedPrefs;

public class SplashAdSettings {

    public static void setSplashEnabled(boolean enabled) {
        SharedPrefs.putBoolean("key_splash_ad_enable", enabled);
    }

    public static boolean isSplashEnabled() {
        return SharedPrefs.getBoolean("key_splash_ad_enable", false);
    }

    public static void setPriority(String scene, String priority) {
        SharedPrefs.putString(scene+"_priority", priority);
    }

    public static String getPriority(String scene) {
        return SharedPrefs.getString(scene+"_priority", "");
    }
}
