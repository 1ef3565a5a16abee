// Plain stand-in for the virtual-app engine, which can't be had.
package app.virtual.model.notification;

import android.app.Notification;

/**
 * Supplies the foreground notification the engine's services show.
 */
public interface NotificationSource {
    int getNotificationId();

    Notification getNotification();
}
