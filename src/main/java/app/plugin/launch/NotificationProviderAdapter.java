/*
 * Adapts the static id and notification of ForegroundNotificationProvider to the
 * NotificationSource interface, so both are read through an instance, each call forwarding
 * directly with no caching here.
 */
package app.plugin.launch;

import android.app.Notification;

import app.virtual.model.notification.NotificationSource;

import com.talrobex.gallara.provider.ForegroundNotificationProvider;

public class NotificationProviderAdapter implements NotificationSource {
    @Override
    public int getNotificationId() {
        return ForegroundNotificationProvider.getNotificationId();
    }

    @Override
    public Notification getNotification() {
        return ForegroundNotificationProvider.fetchNotification();
    }
}
