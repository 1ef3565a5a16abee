// Plain stand-in for the virtual-app engine, which can't be had.
package com.elrozo.virtual.client.stub;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The engine's service for hiding its foreground notification, which the stand-in does not show.
 * getLaunchIntent(context, pkg) is the device's launch intent for a package, used to restart the host.
 */
public class HiddenForeNotification extends Service {

    /** The device's launch intent for the package, as a new task; null when there is none. */
    public static Intent getLaunchIntent(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
