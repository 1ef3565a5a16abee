// Stand-in for the VPN client core's foreground-notification provider (the app reaches it under
// its obfuscated name c.a.a.c). The app implements it and hands it to the core through
// OpenVPNService.setNotificationProvider; the service shows that notification while it runs.
package vpn.client.core;

import android.app.Notification;
import android.content.Context;

public interface NotificationProvider {
    /** The notification the VPN service runs in the foreground with; content is the state text. */
    Notification getNotification(Context context, String content);

    /** The id that notification is posted under. */
    int getNotificationId();
}
