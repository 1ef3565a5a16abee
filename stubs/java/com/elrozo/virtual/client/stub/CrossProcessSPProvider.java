// Plain stand-in for the virtual-app engine, which can't be had.
package com.elrozo.virtual.client.stub;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * Reads the host's shared preferences from any process through the host's SharedPrefProvider
 * (content://&lt;host package&gt;.main.SharedPrefProvider): a read is an insert() whose returned
 * URI carries the value after "/". Any failure gives the default.
 */
public class CrossProcessSPProvider {
    private static final int TYPE_BOOLEAN = 1;
    private static final int TYPE_STRING = 4;

    private CrossProcessSPProvider() {
    }

    public static boolean getBoolean(String key, boolean defValue, String fileName, Context context) {
        String v = read(context, TYPE_BOOLEAN, key, defValue, fileName);
        return v == null ? defValue : Boolean.parseBoolean(v);
    }

    public static String getString(String key, String defValue, String fileName, Context context) {
        String v = read(context, TYPE_STRING, key, defValue, fileName);
        return v == null ? defValue : v;
    }

    private static String read(Context context, int type, String key, Object defValue, String fileName) {
        if (context == null) {
            return null;
        }
        Uri base = Uri.parse("content://" + context.getPackageName() + ".main.SharedPrefProvider");
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("key", key);
        if (defValue instanceof Boolean) {
            values.put("value", (Boolean) defValue);
        } else {
            values.put("value", (String) defValue);
        }
        values.put("file_name", fileName);
        Uri uri;
        ContentProviderClient client = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            client = resolver == null ? null : resolver.acquireContentProviderClient(base.getAuthority());
            if (client == null) {
                // no such provider
                return null;
            }
            uri = client.insert(base, values);
        } catch (Throwable t) {
            return null;
        } finally {
            if (client != null) {
                release(client);
            }
        }
        if (uri == null) {
            return null;
        }
        String s = uri.toString();
        String prefix = base.toString() + "/";
        if (!s.startsWith(prefix)) {
            return null;
        }
        return s.substring(prefix.length());
    }

    @SuppressWarnings("deprecation")
    private static void release(ContentProviderClient client) {
        if (Build.VERSION.SDK_INT >= 24) {
            client.close();
        } else {
            client.release();
        }
    }
}
