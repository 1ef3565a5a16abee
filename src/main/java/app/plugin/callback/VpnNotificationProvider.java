/*
 * Supplies the foreground service notification for the VPN client core by passing both the
 * notification and its id through from ForegroundNotificationProvider; the context and content
 * arguments are not used.
 */
package app.plugin.callback;

import android.app.Notification;
import android.content.Context;

import vpn.client.core.NotificationProvider;

import com.talrobex.gallara.provider.ForegroundNotificationProvider;

/**
 * 前台服务的Notification
 */
public class VpnNotificationProvider implements NotificationProvider {
    @Override
    public Notification getNotification(Context context, String content) {
          return ForegroundNotificationProvider.fetchNotification();
      }

      @Override
      public int getNotificationId() {
          return ForegroundNotificationProvider.getNotificationId();
      }

}
