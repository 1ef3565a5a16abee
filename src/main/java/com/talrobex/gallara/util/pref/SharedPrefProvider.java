/*
 * Routes reads and writes of SharedPrefs values through this content provider. Each static setter
 * packs type, key, value and file name into ContentValues and calls update, which writes through
 * the matching SharedPrefs put method. Each getter sends the same fields with its default as the
 * value and calls insert as a read: insert looks the value up and returns it as text after
 * CONTENT_URI and a slash, and the getter cuts that suffix off at PREFIX_LENGTH and parses it. A
 * failed or null resolver result gives the default.
 */
package com.talrobex.gallara.util.pref;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.prefs.SharedPrefs;

import com.talrobex.gallara.application.SuperBoostApplication;

public class SharedPrefProvider extends ContentProvider {

    /**
     * Type codes sent under KEY_TYPE; insert and update compare against them to pick the
     * SharedPrefs call, and any other code is ignored.
     */
    public final static int TYPE_BOOLEAN = 1;
    public final static int TYPE_INT = 2;
    public final static int TYPE_LONG = 3;
    public final static int TYPE_STRING = 4;
    public final static int TYPE_FLOAT = 5;
    /**
     * Built when the class loads, from the application's package name, so
     * SuperBoostApplication.getContext() must already return a context by then.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://" + SuperBoostApplication.getContext().getPackageName() + ".main.SharedPrefProvider");
    /**
     * Counts the slash insert puts between CONTENT_URI and the value; for example a 40-character
     * CONTENT_URI gives 41, and ".../true" yields "true".
     */
    public final static int PREFIX_LENGTH = CONTENT_URI.toString().length() + 1;
    public static String KEY_TYPE = "type";
    public static String KEY_KEY = "key";
    public static String KEY_VALUE = "value";
    public static String KEY_FILE_NAME = "file_name";

    public static ContentResolver getResolver() {
        return SuperBoostApplication.getContext().getContentResolver();
    }

    /**
     * Failures are printed and dropped; the caller gets no result.
     */
    public static void updateString(String key, String value, String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, TYPE_STRING);
        values.put(KEY_KEY, key);
        values.put(KEY_VALUE, value);
        values.put(KEY_FILE_NAME, name);
        try {
            // Selection arguments aren't used; the preference is named entirely by the
            // ContentValues.
            getResolver().update(CONTENT_URI, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getString(String key, String defValue, String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, TYPE_STRING);
        values.put(KEY_KEY, key);
        values.put(KEY_VALUE, defValue);
        values.put(KEY_FILE_NAME, name);
        Uri uri;
        try {
            // Only this getter checks for a null resolver; the others rely on the catch.
            if (getResolver() == null) {
                return defValue;
            }
            uri = getResolver().insert(CONTENT_URI, values);
        } catch (Exception e) {
            return defValue;
        }
        if (uri == null) {
            return defValue;
        }
        // An empty stored string gives a URI ending in the slash, so substring returns "".
        return String.valueOf(uri.toString().substring(PREFIX_LENGTH));
    }

    public static void updateBoolean(String key, boolean value, String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, TYPE_BOOLEAN);
        values.put(KEY_KEY, key);
        values.put(KEY_VALUE, value);
        values.put(KEY_FILE_NAME, name);
        try {
            getResolver().update(CONTENT_URI, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getBoolean(String key, boolean defValue, String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, TYPE_BOOLEAN);
        values.put(KEY_KEY, key);
        values.put(KEY_VALUE, defValue);
        values.put(KEY_FILE_NAME, name);
        Uri uri;
        try {
            // Throwable is caught here, unlike the other getters, so errors from the resolver call
            // also return defValue.
            uri = getResolver().insert(CONTENT_URI, values);
        } catch (Throwable e) {
            return defValue;
        }
        if (uri == null) {
            return defValue;
        }
        // Boolean.valueOf gives true only for "true" in any letter case; any other suffix,
        // including an empty one, reads as false.
        return Boolean.valueOf(uri.toString().substring(PREFIX_LENGTH));
    }

    public static void updateInt(String key, int value, String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, TYPE_INT);
        values.put(KEY_KEY, key);
        values.put(KEY_VALUE, value);
        values.put(KEY_FILE_NAME, name);
        try {
            getResolver().update(CONTENT_URI, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getInt(String key, int defValue, String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, TYPE_INT);
        values.put(KEY_KEY, key);
        values.put(KEY_VALUE, defValue);
        values.put(KEY_FILE_NAME, name);
        Uri uri;
        try {
            uri = getResolver().insert(CONTENT_URI, values);
        } catch (Exception e) {
            return defValue;
        }
        if (uri == null) {
            return defValue;
        }
        // Parsing sits outside the try, so a suffix that isn't an integer throws
        // NumberFormatException to the caller.
        return Integer.valueOf(uri.toString().substring(PREFIX_LENGTH));
    }

    public static void updateLong(String key, long value, String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, TYPE_LONG);
        values.put(KEY_KEY, key);
        values.put(KEY_VALUE, value);
        values.put(KEY_FILE_NAME, name);
        try {
            getResolver().update(CONTENT_URI, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getLong(String key, long defValue, String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, TYPE_LONG);
        values.put(KEY_KEY, key);
        values.put(KEY_VALUE, defValue);
        values.put(KEY_FILE_NAME, name);
        Uri uri;
        try {
            uri = getResolver().insert(CONTENT_URI, values);
        } catch (Exception e) {
            return defValue;
        }
        if (uri == null) {
            return defValue;
        }
        String uriStr = uri.toString();
        if (TextUtils.isEmpty(uriStr)) {
            return defValue;
        }
        // A URI no longer than PREFIX_LENGTH carries no value text, so defValue is returned
        // instead of parsing "".
        if (uriStr.length() <= PREFIX_LENGTH) {
            return defValue;
        }
        return Long.valueOf(uri.toString().substring(PREFIX_LENGTH));
    }

    public static void updateFloat(String key, float value, String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, TYPE_FLOAT);
        values.put(KEY_KEY, key);
        values.put(KEY_VALUE, value);
        values.put(KEY_FILE_NAME, name);
        try {
            getResolver().update(CONTENT_URI, values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static float getFloat(String key, float defValue, String name) {
        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, TYPE_FLOAT);
        values.put(KEY_KEY, key);
        values.put(KEY_VALUE, defValue);
        values.put(KEY_FILE_NAME, name);
        Uri uri;
        try {
            uri = getResolver().insert(CONTENT_URI, values);
        } catch (Exception e) {
            return defValue;
        }
        if (uri == null) {
            return defValue;
        }
        String uriStr = uri.toString();
        if (TextUtils.isEmpty(uriStr)) {
            return defValue;
        }
        if (uriStr.length() <= PREFIX_LENGTH) {
            return defValue;
        }
        // Float.valueOf reads back the text insert produced; for example 1.5f travels as "1.5".
        return Float.valueOf(uri.toString().substring(PREFIX_LENGTH));
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up here; each call goes straight to SharedPrefs.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Reads go through insert, so query always returns null.
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // An unrecognised type leaves result empty, so the URI is CONTENT_URI plus a trailing "/".
        String result = "";
        // Each branch passes the caller's default from KEY_VALUE to SharedPrefs along with the key
        // and file name.
        int type = values.getAsInteger(KEY_TYPE);
        if (type == TYPE_BOOLEAN) {
            boolean value = SharedPrefs.getBoolean(values.getAsString(KEY_KEY),
                    values.getAsBoolean(KEY_VALUE), values.getAsString(KEY_FILE_NAME));
            // Concatenation turns the value into text; for example false becomes "false" and the
            // long 1234567890123 becomes "1234567890123".
            result += value;
        } else if (type == TYPE_STRING) {
            String value = SharedPrefs.getString(values.getAsString(KEY_KEY),
                    values.getAsString(KEY_VALUE), values.getAsString(KEY_FILE_NAME));
            if (value == null) {
                // No URI: the caller gets its own default (null), not the text "null".
                return null;
            }
            result += value;
        } else if (type == TYPE_INT) {
            int value = SharedPrefs.getInt(values.getAsString(KEY_KEY),
                    values.getAsInteger(KEY_VALUE), values.getAsString(KEY_FILE_NAME));
            result += value;
        } else if (type == TYPE_LONG) {
            long value = SharedPrefs.getLong(values.getAsString(KEY_KEY),
                    values.getAsLong(KEY_VALUE), values.getAsString(KEY_FILE_NAME));
            result += value;
        } else if (type == TYPE_FLOAT) {
            float value = SharedPrefs.getFloat(values.getAsString(KEY_KEY),
                    values.getAsFloat(KEY_VALUE), values.getAsString(KEY_FILE_NAME));
            result += value;
        }
        // Example: a stored int 7 gives CONTENT_URI + "/7", which getInt cuts at PREFIX_LENGTH
        // back to "7".
        return Uri.parse(CONTENT_URI.toString() + "/" + result);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is removed; delete always reports zero rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // An unknown type code matches no branch and writes nothing.
        int type = values.getAsInteger(KEY_TYPE);
        if (type == TYPE_BOOLEAN) {
            SharedPrefs.putBoolean(values.getAsString(KEY_KEY), values.getAsBoolean(KEY_VALUE),
                    values.getAsString(KEY_FILE_NAME));
        } else if (type == TYPE_STRING) {
            SharedPrefs.putString(values.getAsString(KEY_KEY), values.getAsString(KEY_VALUE),
                    values.getAsString(KEY_FILE_NAME));
        } else if (type == TYPE_INT) {
            SharedPrefs.putInt(values.getAsString(KEY_KEY), values.getAsInteger(KEY_VALUE),
                    values.getAsString(KEY_FILE_NAME));
        } else if (type == TYPE_LONG) {
            SharedPrefs.putLong(values.getAsString(KEY_KEY), values.getAsLong(KEY_VALUE),
                    values.getAsString(KEY_FILE_NAME));
        } else if (type == TYPE_FLOAT) {
            SharedPrefs.putFloat(values.getAsString(KEY_KEY), values.getAsFloat(KEY_VALUE),
                    values.getAsString(KEY_FILE_NAME));
        }
        // Reports one row for every call, whether or not a type matched; the static setters ignore
        // the count.
        return 1;
    }
}
