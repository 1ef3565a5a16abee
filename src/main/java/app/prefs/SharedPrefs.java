/*
 * Static helpers read and write typed values in Android SharedPreferences files, and each overload
 * without a name uses the default file. getPrefs opens each named file once and keeps it in a
 * shared cache under that cache's lock. Typed get and put calls branch on
 * ProcessUtil.isMainProcess: the main process uses the preferences directly, while other processes
 * go through SharedPrefProvider with the same key, value and file name. removeKey, removeKeys,
 * replaceAll and getAll skip that branch and act on local preferences. Local writes use apply, so
 * they are queued and not written before the call returns.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util2.ProcessUtil;

import com.talrobex.gallara.application.SuperBoostApplication;
import com.talrobex.gallara.util.pref.SharedPrefProvider;

import java.util.HashMap;

public final class SharedPrefs {
    /**
     * Maps file names to opened preferences. In this class every read and insert is done while
     * synchronized on this map, because HashMap alone is not thread-safe.
     */
    public static final HashMap<String, SharedPreferences> prefsCache = new HashMap<String, SharedPreferences>();

    public static void removeKeys(String[] key) {
        removeKeys(key, null);
    }

    public static SharedPreferences getPrefs(String name) {
        SharedPreferences prefs;

        // The context is fetched on every call but is only used on a cache miss.
        Context context = SuperBoostApplication.getContext();

        // A null or empty name, as passed by every short overload, resolves to the DEFAULT_NAME
        // file, so null and "" share one cache entry.
        if (!TextUtils.isEmpty(name)) {
            synchronized (prefsCache) {
                // Lookup and insert run under one lock, so two threads asking for the same new
                // name cannot both open it and overwrite each other's entry.
                prefs = prefsCache.get(name);
                if (prefs == null) {
                    prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                    prefsCache.put(name, prefs);
                }
            }
        } else {
            synchronized (prefsCache) {
                prefs = prefsCache.get(PrefConstants.Keys.DEFAULT_NAME);
                if (prefs == null) {
                    prefs = context.getSharedPreferences(PrefConstants.Keys.DEFAULT_NAME, Context.MODE_PRIVATE);
                    prefsCache.put(PrefConstants.Keys.DEFAULT_NAME, prefs);
                }
            }
        }
        return prefs;
    }

    public static void removeKey(String key) {
        removeKey(key, null);
    }

    public static void removeKeys(String[] keys, String prefsName) {
        SharedPreferences.Editor edit = getPrefs(prefsName).edit();
        // All removals share one editor and are committed by a single apply, so they take effect
        // together. An empty array still applies an empty edit.
        for(String key : keys){
            edit.remove(key);
        }
        edit.apply();
    }

    public static void putString(String key, String value) {
        putString(key, value, null);
    }

    public static long getLong(String key, long defaultValue) {
        return getLong(key, defaultValue, null);
    }

    public static long getLong(final String key, final long defaultValue, String prefsName) {
        // Outside the main process the value comes through SharedPrefProvider instead, with the
        // same default and file name passed along.
        if (ProcessUtil.isMainProcess()) {
            return getPrefs(prefsName).getLong(key, defaultValue);
        } else {
            return SharedPrefProvider.getLong(key, defaultValue, prefsName);
        }
    }

    public static float getFloat(String key, float defaultValue) {
        return getFloat(key, defaultValue, null);
    }

    public static float getFloat(final String key, final float defaultValue, String prefsName) {
        if (ProcessUtil.isMainProcess()) {
            return getPrefs(prefsName).getFloat(key, defaultValue);
        } else {
            return SharedPrefProvider.getFloat(key, defaultValue, prefsName);
        }
    }

    public static void removeKey(String key, String prefsName) {
        SharedPreferences.Editor edit = getPrefs(prefsName).edit();
        edit.remove(key);
        edit.apply();
    }

    public static int getInt(String key, int defaultValue) {
        return getInt(key, defaultValue, null);
    }

    public static int getInt(final String key, final int defaultValue, String prefsName) {
        if (ProcessUtil.isMainProcess()) {
            return getPrefs(prefsName).getInt(key, defaultValue);
        } else {
            return SharedPrefProvider.getInt(key, defaultValue, prefsName);
        }
    }

    public static void putLong(String key, long value) {
        putLong(key, value, null);
    }

    public static void putLong(String key, long value, String prefsName) {
        if (ProcessUtil.isMainProcess()) {
            // Each put opens its own editor and applies it, so consecutive puts are separate
            // asynchronous commits.
            SharedPreferences.Editor edit = getPrefs(prefsName).edit();
            edit.putLong(key, value);
            edit.apply();
        } else {
            SharedPrefProvider.updateLong(key, value, prefsName);
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue, null);
    }

    public static boolean getBoolean(final String key, final boolean defaultValue, String prefsName) {
        if (ProcessUtil.isMainProcess()) {
            return getPrefs(prefsName).getBoolean(key, defaultValue);
        } else {
            return SharedPrefProvider.getBoolean(key, defaultValue, prefsName);
        }
    }

    public static String getString(String key, String defaultValue) {
        return getString(key, defaultValue, null);
    }

    public static void putFloat(String key, float value) {
        putFloat(key, value, null);
    }

    public static String getString(String key, String defaultValue, String prefsName) {
        if (ProcessUtil.isMainProcess()) {
            return getPrefs(prefsName).getString(key, defaultValue);
        } else {
            return SharedPrefProvider.getString(key, defaultValue, prefsName);
        }
    }

    public static void putFloat(String key, float value, String prefsName) {
        if (ProcessUtil.isMainProcess()) {
            SharedPreferences.Editor edit = getPrefs(prefsName).edit();
            edit.putFloat(key, value);
            edit.apply();
        } else {
            SharedPrefProvider.updateFloat(key, value, prefsName);
        }
    }

    public static void replaceAll(String prefsName, HashMap<String, String> all) {
        SharedPreferences.Editor edit = getPrefs(prefsName).edit();
        // The clear is applied before any new value is put. Each key is then written and applied
        // on the same editor, one apply per entry.
        edit.clear().apply();
        for (String key : all.keySet()) {
            edit.putString(key, all.get(key)).apply();
        }
    }

    public static void putInt(String key, int value) {
        putInt(key, value, null);
    }

    public static void putInt(String key, int value, String prefsName) {
        if (ProcessUtil.isMainProcess()) {
            SharedPreferences.Editor edit = getPrefs(prefsName).edit();
            edit.putInt(key, value);
            edit.apply();
        } else {
            SharedPrefProvider.updateInt(key, value, prefsName);
        }
    }

    public static HashMap<String, String> getAll(String prefsName) {
        // The unchecked cast treats the stored map as String-valued, so a file read this way
        // should hold only strings.
        return (HashMap<String, String>) getPrefs(prefsName).getAll();
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean(key, value, null);
    }

    public static void putBoolean(String key, boolean value, String prefsName) {
        if (ProcessUtil.isMainProcess()) {
            SharedPreferences.Editor edit = getPrefs(prefsName).edit();
            edit.putBoolean(key, value);
            edit.apply();
        } else {
            SharedPrefProvider.updateBoolean(key, value, prefsName);
        }
    }

    public static void putString(String key, String value, String prefsName) {
        if (ProcessUtil.isMainProcess()) {
            SharedPreferences.Editor edit = getPrefs(prefsName).edit();
            edit.putString(key, value);
            edit.apply();
        } else {
            SharedPrefProvider.updateString(key, value, prefsName);
        }
    }
}
