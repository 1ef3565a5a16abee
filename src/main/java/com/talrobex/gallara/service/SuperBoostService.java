/*
 * Starts a background service and can keep it in the foreground. Each caller passes a wake reason,
 * which is logged on every start, and a flag that decides whether the service shows the provider's
 * notification. The static starters choose startForegroundService or startService from that flag
 * and the API level. onStartCommand reads the same two extras back.
 */
package com.talrobex.gallara.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import app.daemon.KeepAliveHelper;
import app.log.Logger;

import com.talrobex.gallara.provider.ForegroundNotificationProvider;

/**
 * The keep-alive service, in its own process (":service"). It is started by whatever wakes the
 * app (the splash, the sync adapter, the relive jobs, the VPN); started for the foreground it
 * shows the app's foreground notification, which ForegroundNotificationProvider builds in the
 * main process.
 */
public class SuperBoostService extends Service {
    public static final String TAG = "SuperBoostService";
    public static final String EXTRA_FOREGROUND = "foreground";

    /**
     * Plain start: the foreground flag is false, so no notification is shown.
     */
    public static void startFromWake(Context context, String wakeBy) {
        startForegroundFromWake(context, wakeBy, false);
    }

    /** Starts the service, noting who woke it; with foreground it shows the notification. */
    public static void startForegroundFromWake(Context context, String wakeBy, boolean foreground) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SuperBoostService.class);
        // The reason is stored behind the helper's prefix, so a wake passed as "job_3" is logged
        // as that prefix followed by job_3.
        intent.putExtra(KeepAliveHelper.WAKE_MSG_KEY, KeepAliveHelper.WAKE_BY_PREFIX + wakeBy);
        intent.putExtra(EXTRA_FOREGROUND, foreground);
        try {
            // On API 26 and up, a service started with startForegroundService must call
            // startForeground soon. onStartCommand does this when the same extra is true.
            if (foreground && Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (RuntimeException e) {
            // A background app may not start services (Android 8+); the next wake tries again.
            Logger.warn(TAG, "cannot start: " + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Logger.info(TAG, String.valueOf(intent.getStringExtra(KeepAliveHelper.WAKE_MSG_KEY)));
            if (intent.getBooleanExtra(EXTRA_FOREGROUND, false)) {
                startForeground(ForegroundNotificationProvider.getNotificationId(), ForegroundNotificationProvider.fetchNotification());
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; such a restart
        // may pass a null intent, which the check above skips.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
