/*
 * Reads the device's hardware serial number on any Android version.
 */
package app.location;

import android.annotation.SuppressLint;
import android.os.Build;

public class DeviceSerial {

    /** The hardware serial, or "" where the system does not give it to the app. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial() {
        try {
            // From API 26 the serial comes from Build.getSerial, which throws SecurityException
            // without the phone-state permission.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            return "";
        }
    }
}
