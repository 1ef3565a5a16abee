/*
 * Sits between the download engine and the rest of the app. It receives GroupListener callbacks
 * from FileDownloadEngine, turns each TaskProgress into a DownloadRecord, persists it through
 * DownloadRecordStore and passes it to the registered DownloadListeners. Running groups are kept
 * in a map keyed by package name, from onGroupStart until a group's activeCount reaches zero. That
 * map drives the foreground notice text and, once empty, a pauseAll. It also answers status
 * queries, asking the engine first and the stored records second, and deletes a package's files
 * and records.
 */
package app.download4;

import android.text.TextUtils;

import app.download.FileDownloaderManager;
import app.recommend.RecommendAppManager;
import app.report2.StatisticsReporter;
import app.util.AppContext;
import app.util.ThreadUtils;
import app.util2.Callback;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.talrobex.gallara.R;
import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理下载任务
 */
public class DownloadManager implements DownloadGroup.GroupListener {
    public static final String TAG = "FileDownloaderManager";
    public List<DownloadListener> listeners = new ArrayList<>();
    /**
     * Created here and wired back to this manager in the constructor. bindService, release and the
     * notification steps act only when this is a FileDownloadEngine.
     */
    public FileDownloadService service = new FileDownloadEngine();
    /**
     * Package name to running group. A second group started for the same package replaces the
     * first entry.
     */
    public Map<String, DownloadGroup> groups = new HashMap<>();

    public static volatile DownloadManager instance;

    public DownloadManager() {
        // Registers this manager as the engine's GroupListener, so every group start and task
        // callback reaches onGroupStart and onTaskProgress.
        service.setListener(this);
    }

    public static DownloadManager getInstance() {
        // Double-checked locking on the volatile field: the first call creates the manager, and
        // later calls return it without locking.
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public DownloadRecord getRecord(String packageName, String url) {
        return DownloadRecordStore.getInstance().findRecord(packageName, url);
    }

    public List<DownloadRecord> getRecords(String packageName) {
        return DownloadRecordStore.getInstance().getRecordsByPackage(packageName);
    }

    public void bindService() {
        if (service instanceof FileDownloadEngine) {
            ((FileDownloadEngine) service).bindService();
        }
    }

    public boolean isRunning() {
        return service.isRunning();
    }

    public void release() {
        if (service instanceof FileDownloadEngine) {
            ((FileDownloadEngine) service).release();
        }
    }

    public FileDownloadService getService() {
        return service;
    }

    public void clear() {
    }

    public void deleteGroup(String packageName, Callback<Boolean> callback) {
        // The whole deletion runs inside the lambda handed to ThreadUtils.runInBackground, and the
        // callback is called from inside it with true.
        ThreadUtils.runInBackground(() -> {
            List<DownloadRecord> records = getRecords(packageName);
            // An empty package name makes the store return null, and the task then ends without
            // deleting anything or calling the callback.
            if (records == null) {
                return;
            }
            for (DownloadRecord record : records) {
                String path = record.getTargetFilePath();
                File file = new File(path);
                if (file.exists()) {
                    // Files are removed here before the rows. The queued deleteRecords then also
                    // pauses and clears each task through the engine.
                    file.delete();
                }
            }
            deleteRecords(records);
            // Both cached app models that match this package, the featured one and the list entry,
            // drop their records too.
            NewAppAddItemModel model = RecommendAppManager.getInstance().getFeaturedApp();
            if (model != null && TextUtils.equals(model.packageName, packageName)) {
                model.clearRecords();
            }
            NewAppAddItemModel data = RecommendAppManager.getInstance().findAppInList(packageName);
            if (data != null) {
                data.clearRecords();
            }
            if (callback != null) {
                callback.call(true);
            }
        });
    }

    public interface DownloadListener {
        void onRecordsChanged(DownloadGroup group, List<DownloadRecord> records);

        void onRecordChanged(DownloadGroup group, DownloadRecord data);
    }


    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    public void deleteRecords(List<DownloadRecord> records) {
        DownloadRecordStore.getInstance().deleteRecordsAsync(records);
    }

    public int queryStatus(String packageName, String url, String targetPath) {
        // The engine is asked first, by url and target path. Only when it returns INVALID_STATUS
        // does the first stored record for the package and url supply the status. With no record
        // either, INVALID_STATUS is returned.
        int status = DownloadManager.getInstance().getService().getStatus(url, targetPath);
        if (status == FileDownloadStatus.INVALID_STATUS) {
            DownloadRecord record = DownloadManager.getInstance().getRecord(packageName, url);
            if (record != null) {
                status = record.getStatus();
            }
        }
        return status;
    }

    public void addListener(DownloadListener listener) {
        if (listener != null) {
            // A null listener is ignored, and the same listener added twice is notified twice.
            listeners.add(listener);
        }
    }

    public DownloadGroup getGroup(String packageName) {
        return groups.get(packageName);
    }

    @Override
    public void onGroupStart(DownloadGroup group, List<DownloadGroup.TaskProgress> progress) {
        // The group is registered before the notice is built, so its app name is already in the
        // joined list.
        groups.put(group.getPackageName(), group);
        List<DownloadRecord> records = new ArrayList<>();
        for (DownloadGroup.TaskProgress p : progress) {
            DownloadRecord record = new DownloadRecord();
            record.setPackageName(group.getPackageName());
            record.setTaskId(p.taskId);
            record.setTotal(p.total);
            record.setStatus(p.status);
            record.setSoFar(p.soFar);
            record.setTaskName(p.taskName);
            record.setTargetFilePath(p.targetFilePath);
            record.setUrl(p.url);
            // Each snapshot is queued for an upsert keyed by taskId, so a task id already in the
            // table updates its row instead of adding a new one.
            DownloadRecordStore.getInstance().saveRecordAsync(record);
            records.add(record);
        }
        if (service instanceof FileDownloadEngine) {
            List<String> names = new ArrayList<>();
            for (DownloadGroup data : groups.values()) {
                names.add(data.getAppName());
            }
            if (!names.isEmpty()) {
                // Names of all running groups joined with "、"; for example, groups named A and B
                // give "A、B" in the text.
                String content = AppContext.getAppContext().getString(R.string.notification_download_apk_content, TextUtils.join("、", names));
                ((FileDownloadEngine) service).startForeground(DownloadNotifications.PROGRESS_ID, content);
            }
        }
        for (DownloadListener listener : listeners) {
            listener.onRecordsChanged(group, records);
        }
    }

    @Override
    public void onTaskProgress(DownloadGroup group, DownloadGroup.TaskProgress progress) {
        DownloadRecord record = new DownloadRecord();
        record.setTotal(progress.total);
        record.setStatus(progress.status);
        record.setSoFar(progress.soFar);
        record.setTaskId(progress.taskId);
        record.setTargetFilePath(progress.targetFilePath);
        record.setPackageName(group.getPackageName());
        record.setUrl(progress.url);
        record.setTaskName(progress.taskName);
        // A record is stored only when FileDownloadStatus.isOver accepts the status. Listeners still see
        // every update.
        if (FileDownloadStatus.isOver(progress.status)) {
            DownloadRecordStore.getInstance().saveRecordAsync(record);
        }
        for (DownloadListener listener : listeners) {
            listener.onRecordChanged(group, record);
        }
        // pendingCount only reaches zero after every queued task has called completed. For
        // example, a group of 2 with one completed and one failed stays at 1 and never installs.
        // When the last task completes, this step and the finished step below both run, in that
        // order.
        if (group.isAllCompleted()) {
            FileDownloaderManager.getInstance().installDownloaded(group.getPackageName());
            String content = AppContext.getAppContext().getString(R.string.notification_download_apk_complete, group.getAppName());
            StatisticsReporter.getInstance().sendStatisticWithExtra("DOWNLOAD", "down_app_finish", group.getPackageName(), false);
            DownloadNotifications.showCompleteNotification(AppContext.getContext(), content);
        }
        // activeCount reaches zero when every task has ended in any way, or when the group was
        // paused. A paused group is therefore dropped here with no failure notice unless an error
        // was seen earlier.
        if (group.isAllFinished()) {
            groups.remove(group.getPackageName());
            if (group.hasError) {
                String content = AppContext.getAppContext().getString(R.string.notification_download_apk_falure, group.getAppName());
                StatisticsReporter.getInstance().sendStatisticWithExtra("DOWNLOAD", "down_app_fail", group.getPackageName(), false);
                DownloadNotifications.showCompleteNotification(AppContext.getContext(), content);
            }
            // The remaining groups' names become the new text of the progress notice, which is
            // posted under PROGRESS_ID.
            if (!groups.isEmpty()) {
                List<String> names = new ArrayList<>();
                for (DownloadGroup data : groups.values()) {
                    names.add(data.getAppName());
                }
                String content = AppContext.getAppContext().getString(R.string.notification_download_apk_content, TextUtils.join("、", names));
                DownloadNotifications.showProgressNotification(AppContext.getContext(), content);
            }
        }
        // Checked after every callback: once no group is left, pauseAll pauses the engine and
        // removes its foreground notice.
        if (groups.isEmpty()) {
            if (service instanceof FileDownloadEngine) {
                ((FileDownloadEngine) service).pauseAll();
            }
        }
    }
}
