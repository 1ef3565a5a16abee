package app.plugin.callback;

import android.app.Notification;
import android.content.Context;

import c.a.a.c;

import com.talrobex.gallara.provider.ForegroundNotificationProvider;

/**
 * 前台服务的Notification
 */
public class VpnNotificationProvider implements c {
    /**
     * content is ignored. The notification and its id both come from
     * ForegroundNotificationProvider, so they stay paired.
     */
    @Override
    public Notification a(Context context, String content) {
          return ForegroundNotificationProvider.fetchNotification();
      }

      @Override
      public int a() {
          return ForegroundNotificationProvider.getNotificationId();
      }

}
