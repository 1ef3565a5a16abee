/*
 * Holds the string keys used for stored preferences, plus the file name that SharedPrefs falls
 * back to when no preferences name is given.
 */
package app.prefs;

public class PrefConstants {
    public interface Keys {
        public static final String DEFAULT_NAME = "__default__";
        public static final String MY_ID_KEY = "key_my_id";
        public static final String DEVICE_NAME_KEY = "readable_device_name";
        public static final String CPU_NAME_KEY = "cpu_name";
        public static final String GPU_NAME_KEY = "gpu_name";
        public static final String SCREEN_HEIGHT_KEY = "screen_height";
        public static final String SCREEN_WIDTH_KEY = "screen_width";
    }
}
