/*
 * Creates notification channels and builders that work on both sides of Android 8.0 (API 26),
 * where channels first appeared.
 */
package app.framework.common.util.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationHelper {

    public static final String CHANNEL_ID = "com.talrobex.gallara.notification";

    public static void createChannel(Context context, String channelId, String channelName) {
        // Before API 26 there are no channels, so this does nothing; from 26 on the channel is
        // created at IMPORTANCE_LOW, which shows notifications without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
        }
    }

    public static Notification.Builder newBuilder(Context context, String channelId) {
        // Below API 26 channelId is not used, since the old Builder constructor takes none.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
    }
}
