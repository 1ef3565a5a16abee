package app.daemon.sync;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;

import com.talrobex.gallara.service.SuperBoostService;

/**
 * The sync performs no data work. Each sync the system runs for the daemon account is used only to
 * start the service.
 */
public class DaemonSyncAdapter extends AbstractThreadedSyncAdapter {
    public static final String SYNC_TAG = "syncAdapter";
    public ContentResolver resolver;

    public DaemonSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        resolver = context.getContentResolver();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DaemonSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        resolver = context.getContentResolver();
    }
    /**
     * Runs on the adapter's worker thread. syncResult is left untouched, so the sync is reported
     * without errors.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // 直接调用，保活一下。
        SuperBoostService.startFromWake(getContext(), SYNC_TAG);
    }
}
