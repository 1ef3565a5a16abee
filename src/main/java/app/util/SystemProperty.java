/*
 * Reads Android system properties through reflection on the hidden android.os.SystemProperties
 * class.
 */
package app.util;

public class SystemProperty {

    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String defaultValue) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, defaultValue);
            // Any failure, such as the class or method not being found or access being denied,
            // falls back to defaultValue, as does a null result.
            return value == null ? defaultValue : (String) value;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
