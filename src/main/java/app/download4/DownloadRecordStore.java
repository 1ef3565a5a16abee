/*
 * Persists DownloadRecords in the database behind DatabaseManager. Writes are queued as messages
 * to one HandlerThread named record_task, so saves and deletes run one at a time, in the order
 * they were sent, and never on the caller's thread. The two reads run on whichever thread calls
 * them. A save merges into an existing row with the same taskId, and a delete also tells the
 * engine to drop each task.
 */
package app.download4;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import app.log.Logger;

import com.talrobex.gallara.gen.DownloadHistoryDao;

import gallara.database.DatabaseManager;

import java.util.List;

public class DownloadRecordStore {
    public static volatile DownloadRecordStore instance;
    public HandlerThread thread;
    public Handler handler;
    public static final int MSG_SAVE_ONE = 0;
    public static final int MSG_DELETE_LIST = 1;

    public DownloadRecordStore() {
        thread = new HandlerThread("record_task");
        thread.start();
        // The handler is bound to the new thread's looper, so handleMessage runs there. Any other
        // msg.what value is ignored.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SAVE_ONE:
                        upsertRecord((DownloadRecord) msg.obj);
                        break;
                    case MSG_DELETE_LIST:
                        deleteRecords((List<DownloadRecord>) msg.obj);
                }

            }
        };
    }

    public static DownloadRecordStore getInstance() {
        if (instance == null) {
            synchronized (DownloadRecordStore.class) {
                if (instance == null) {
                    instance = new DownloadRecordStore();
                }
            }
        }
        return instance;
    }

    /**
     * Called only from the record thread. A null record is skipped. Otherwise the row with the
     * same task id is updated, or, if there is none, the record itself is inserted.
     */
    private void upsertRecord(DownloadRecord record) {
        if (record == null) {
            return;
        }
        long taskId = record.getTaskId();
        // Lookup is by task id alone, so a task id already stored under a different package still
        // matches that row.
        DownloadRecord history = DatabaseManager.getInstance().getSession().queryBuilder(DownloadRecord.class)
                .where(DownloadHistoryDao.Properties.MTaskId.eq(Long.valueOf(taskId)))
                .build().forCurrentThread().unique();
        if (history != null) {
            history.setTaskId(record.getTaskId());
            // Empty packageName, taskName or url keep the stored values. Progress, status, total
            // and targetFilePath always overwrite them, even with null.
            if (!TextUtils.isEmpty(record.getPackageName())) {
                history.setPackageName(record.getPackageName());
            }
            if (!TextUtils.isEmpty(record.getTaskName())) {
                history.setTaskName(record.getTaskName());
            }
            if (!TextUtils.isEmpty(record.getUrl())) {
                history.setUrl(record.getUrl());
            }
            history.setSoFar(record.getSoFar());
            history.setStatus(record.getStatus());
            history.setTotal(record.getTotal());
            history.setTargetFilePath(record.getTargetFilePath());
            DatabaseManager.getInstance().getSession().update(history);
        } else {
            DatabaseManager.getInstance().getSession().insert(record);
        }
    }

    public List<DownloadRecord> getRecordsByPackage(String packageName) {
        // An empty or null package name returns null, not an empty list, so callers must check for
        // null.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        return DatabaseManager.getInstance().getSession().queryBuilder(DownloadRecord.class)
                .where(DownloadHistoryDao.Properties.PackageName.eq(packageName))
                .build().forCurrentThread().list();
    }

    public DownloadRecord findRecord(String packageName, String url) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(packageName)) {
            List<DownloadRecord> records = DatabaseManager.getInstance().getSession().queryBuilder(DownloadRecord.class)
                    .where(DownloadHistoryDao.Properties.Url.eq(url),
                            DownloadHistoryDao.Properties.PackageName.eq(packageName))
                    .build().list();
            // Several rows may share the package and url. The count is logged and only the first
            // row is returned.
            if (records != null && records.size() > 0) {
                Logger.log(DownloadManager.TAG, "find the package:" + packageName + "has same url : " + records.size());
                return records.get(0);
            }
        }
        return null;
    }

    public void deleteRecordsAsync(List<DownloadRecord> data) {
        Message message = handler.obtainMessage(MSG_DELETE_LIST);
        message.obj = data;
        // The same list object is handed over and is read later on the record thread.
        handler.sendMessage(message);
    }

    public void saveRecordAsync(DownloadRecord record) {
        Message message = handler.obtainMessage(MSG_SAVE_ONE);
        message.obj = record;
        // Nothing reports back when the row has been written.
        handler.sendMessage(message);
    }


    private void deleteRecords(List<DownloadRecord> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // Each row is deleted first. Its task is then paused and removed through the service, with
        // targetFilePath as the path.
        for (DownloadRecord history : data) {
            DatabaseManager.getInstance().getSession().delete(history);
            DownloadManager.getInstance().getService().deleteTask(history.taskId, history.getTargetFilePath());
        }
    }
}
