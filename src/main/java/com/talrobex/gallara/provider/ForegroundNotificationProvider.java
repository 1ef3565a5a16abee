/*
 * Serves the app's foreground notification and its fixed ID through ContentProvider.call, so any
 * code that can reach the content URI gets a Notification built by the provider. fetchNotification
 * asks by method name, unpacks the parcelled Notification from the returned Bundle, and falls back
 * to building the default one locally if nothing comes back. Which notification is built depends
 * on VpnManager's connection state at the moment of the call. Only call does work; the data
 * methods query, insert, update, delete and getType return empty results.
 */
package com.talrobex.gallara.provider;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.plugin.callback.VpnManager;
import app.util.AppContext;
import app.framework.common.util.notification.NotificationHelper;

import com.talrobex.gallara.MainActivity;
import com.talrobex.gallara.R;

public class ForegroundNotificationProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.talrobex.gallara.foreground.notification.provider");
    public static final String METHOD_GET_NOTIFICATION_ID = "get_notification_id";
    public static final String METHOD_GET_NOTIFICATION = "get_notification";
    public static final String KEY_NOTIFICATION_ID = "key_notification_id";
    public static final String KEY_NOTIFICATION = "key_notification";
    public static final int NOTIFICATION_ID = 2781;

    /**
     * The helper's createChannel runs for CHANNEL_ID before a builder is made on that channel.
     * Sound is set to null so the notification plays none. The content intent opens MainActivity;
     * request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
     */
    public static Notification buildDefaultNotification() {
        NotificationHelper.createChannel(AppContext.getContext(), NotificationHelper.CHANNEL_ID, "daemon");
        Notification.Builder builder = NotificationHelper.newBuilder(AppContext.getContext(), NotificationHelper.CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(AppContext.getContext().getString(R.string.app_name));
        builder.setContentText(AppContext.getContext().getString(R.string.notify_desc));
        builder.setSound(null);
        Intent launcherIntent = MainActivity.createIntent(AppContext.getContext());
        builder.setContentIntent(PendingIntent.getActivity(AppContext.getContext(), 0, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }

    // The accelerating notification is shown only while the VPN is connected
    private Notification chooseNotification() {
        if (!VpnManager.getInstance().isConnected()) {
            return buildDefaultNotification();
        } else {
            return buildAcceleratingNotification();
        }
    }

    /**
     * Same steps as the default build, except that the title and text are fixed strings instead of
     * app resources.
     */
    private Notification buildAcceleratingNotification() {
        NotificationHelper.createChannel(AppContext.getContext(), NotificationHelper.CHANNEL_ID, "daemon");
        Notification.Builder builder = NotificationHelper.newBuilder(AppContext.getContext(), NotificationHelper.CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentText("正在为游戏加速中，请保持它存在");
        builder.setContentTitle("示例应用");
        builder.setSound(null);
        Intent launcherIntent = MainActivity.createIntent(AppContext.getContext());
        builder.setContentIntent(PendingIntent.getActivity(AppContext.getContext(), 0, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }

    /**
     * No setup is needed here, since every value is built on demand in call.
     */
    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // A Bundle is returned for every method name, empty for unknown ones, so callers must
        // check for the key rather than for null.
        Bundle bundle = new Bundle();
        switch (method) {
            case METHOD_GET_NOTIFICATION_ID:
                bundle.putInt(KEY_NOTIFICATION_ID, NOTIFICATION_ID);
                break;
            case METHOD_GET_NOTIFICATION:
                // Notification is Parcelable, so it can travel inside the Bundle across process
                // boundaries.
                bundle.putParcelable(KEY_NOTIFICATION, chooseNotification());
                break;
            default:
                break;
        }
        return bundle;
    }

    public static Notification fetchNotification() {
        // Going through the ContentResolver means chooseNotification runs in the provider, even
        // when the caller is in the same app.
        Bundle bundle = getAppContentResolver().call(CONTENT_URI, METHOD_GET_NOTIFICATION, null, null);
        Notification notification = null;
        if (bundle != null) {
            notification = bundle.getParcelable(KEY_NOTIFICATION);
        }
        // Covers both a null bundle and a bundle without the key, for example when the method name
        // is not matched.
        if (notification == null) {
            notification = buildDefaultNotification();
        }
        return notification;
    }

    public static ContentResolver getAppContentResolver() {
        return AppContext.getContext().getContentResolver();
    }

    /**
     * Returns the constant directly, without the METHOD_GET_NOTIFICATION_ID round trip through the
     * provider.
     */
    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }

    /**
     * ContentProvider requires this override and the ones below; the provider holds no rows, so
     * each one returns 0 or null.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
