/*
 * Keeps one DaemonSyncAdapter for the whole process in a static field and hands its binder to
 * whoever binds.
 */
package app.daemon.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the system's sync manager to DaemonSyncAdapter.
 */
public class DaemonSyncService extends Service {
    private static final Object LOCK = new Object();
    private static DaemonSyncAdapter adapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // The lock and null check let only the first onCreate build the adapter, even when several
        // service instances are created; it is given the application context, not this service.
        synchronized (LOCK) {
            if (adapter == null) {
                adapter = new DaemonSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return adapter.getSyncAdapterBinder();
    }
}
