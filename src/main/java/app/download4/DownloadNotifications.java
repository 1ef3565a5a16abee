/*
 * Builds and posts the two download notices. One is an ongoing progress notice that opens
 * AddAppListActivity when tapped. The other is a dismissable completion or failure notice that
 * opens MainActivity. Both builders first create the helper's channel, then post on
 * NotificationHelper.CHANNEL_ID with the app name as title and the caller's text as body.
 * DownloadManager and FileDownloadEngine supply that text from string resources.
 */
package app.download4;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.framework.common.util.notification.NotificationHelper;

import com.talrobex.gallara.R;
import com.talrobex.gallara.MainActivity;
import com.talrobex.gallara.ui.activity.AddAppListActivity;

/**
 * 下载通知
 */

public class DownloadNotifications {


    public static final String CHANNEL_ID = "com.example.app.downloading";
    public static final String CHANNEL_NAME = "Downloading_apk";
    /**
     * PROGRESS_ID is also the id DownloadManager passes to startForeground. Failure and
     * completion notices share COMPLETE_ID, so a later one replaces the earlier one on screen.
     */
    public static final int PROGRESS_ID = 101;
    public static final int COMPLETE_ID = 102;

    /**
     * 构建正在下载通知
     */
    public static Notification buildProgressNotification(Context context, String content) {
        NotificationHelper.createChannel(context, NotificationHelper.CHANNEL_ID, CHANNEL_NAME);
        Notification.Builder builder = NotificationHelper.newBuilder(context.getApplicationContext(), NotificationHelper.CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(context.getString(R.string.app_name));
        Intent intent = new Intent();
        intent.setClass(context, AddAppListActivity.class);
        // Request code 10, distinct from the 11 used by the completion notice, keeps the two
        // PendingIntents apart. FLAG_UPDATE_CURRENT updates an existing matching PendingIntent
        // rather than making a new one, and FLAG_IMMUTABLE keeps its intent from being changed by
        // whoever sends it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        builder.setContentText(content);
        builder.setAutoCancel(false);
        // Ongoing together with FLAG_NO_CLEAR keeps the notice from being swiped away or removed
        // by clear-all.
        builder.setOngoing(true);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    /**
     * 构建下载完成通知
     */
    public static Notification buildCompleteNotification(Context context, String content) {
        NotificationHelper.createChannel(context, NotificationHelper.CHANNEL_ID, CHANNEL_NAME);
        Notification.Builder builder = NotificationHelper.newBuilder(context.getApplicationContext(), NotificationHelper.CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(context.getString(R.string.app_name));
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, and auto-cancel removes the
        // notice when it is tapped.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 11, MainActivity.createIntent(context), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        return builder.build();
    }

    public static void showCompleteNotification(Context context, String content) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(COMPLETE_ID, buildCompleteNotification(context, content));
    }

    public static void showProgressNotification(Context context, String content) {
        Notification notification = buildProgressNotification(context, content);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the engine is in the foreground under the same id, this replaces that notice's
        // text in place.
        notificationManager.notify(PROGRESS_ID, notification);
    }
}
