/*
 * Runs DownloadGroups on the FileDownloader library and reports back through one GroupListener.
 * startGroup turns a group's items into tasks, queues them to run one after another with a
 * listener made for that group, seeds the group's counters and sends an initial snapshot. Each
 * later callback updates the counters and taskMap, then sends a fresh TaskProgress. taskMap holds
 * a task from its pending callback until it pauses, warns, completes or fails, and isRunning
 * reports whether it is non-empty. Pause, status, byte-count, bind and delete calls go straight to
 * FileDownloader's singleton.
 */
package app.download4;

import android.app.Application;
import android.app.Notification;
import android.text.TextUtils;

import app.log.Logger;
import app.report2.StatisticsReporter;
import app.util2.StringUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileDownloadEngine implements FileDownloadService {
    public Map<Integer, BaseDownloadTask> taskMap = new HashMap<>();
    public DownloadGroup.GroupListener listener;

    @Override
    public void pauseAll() {
        FileDownloader.getImpl().pauseAll();
        // stopForeground(true) also removes the foreground notice. DownloadManager calls this once
        // its last group is gone.
        FileDownloader.getImpl().stopForeground(true);
    }

    public void bindService() {
        FileDownloader.getImpl().bindService();
    }

    public void release() {
        FileDownloader.getImpl().unBindService();
    }

    @Override
    public long getTotal(int taskId) {
        return FileDownloader.getImpl().getTotal(taskId);
    }

    @Override
    public boolean isRunning() {
        return !taskMap.isEmpty();
    }

    @Override
    public void pause(int taskId) {
        FileDownloader.getImpl().pause(taskId);
    }

    @Override
    public int  getStatus(int taskId, String path) {
        return FileDownloader.getImpl().getStatus(taskId, path);
    }

    @Override
    public void pauseGroup(DownloadGroup group) {
        // A null group, or one with no queue listener, is skipped and sends no statistic.
        // Otherwise every task bound to that listener is paused.
        if (group != null && group.getQueueListener() != null) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("DOWNLOAD", "down_app_pause", group.getPackageName(), false);
            FileDownloader.getImpl().pause(group.getQueueListener());
        }
    }

    @Override
    public void deleteTask(int taskId, String path) {
        // DownloadRecordStore calls this for each deleted row: the task is paused, then cleared
        // for its id and target path.
        pause(taskId);
        FileDownloader.getImpl().clear(taskId, path);
    }

    @Override
    public void startGroup(DownloadGroup group) {
        if (group == null || group.getItemCount() <= 0) {
            return;
        }
        // callbacks of tasks bound to another listener are ignored
        FileDownloadLargeFileListener downloadListener = new FileDownloadLargeFileListener() {

            @Override
            public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                if (this == task.getListener()) {
                    // a paused group counts as finished
                    group.activeCount.set(0);
                    taskMap.remove(task.getId());
                    Logger.log(DownloadManager.TAG, "paused id: " + task.getId() + "curr: " + soFarBytes + ";total: " + totalBytes + ";url:" + task.getUrl());
                    notifyListener(group, task, soFarBytes, totalBytes);
                }
            }

            @Override
            public void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                if (this == task.getListener()) {
                    // The task counts as running as soon as the library reports it pending.
                    taskMap.put(task.getId(), task);
                    Logger.log(DownloadManager.TAG, "pre id: " + task.getId() + "curr: " + soFarBytes + ";total: " + totalBytes + ";url: " + task.getUrl());
                    notifyListener(group, task, soFarBytes, totalBytes);
                }
            }

            @Override
            public void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                if (this == task.getListener()) {
                    Logger.log(DownloadManager.TAG, "progress id: " + task.getId() + "curr: " + soFarBytes + ";total: " + totalBytes);
                    notifyListener(group, task, soFarBytes, totalBytes);
                }
            }

            @Override
            public void warn(BaseDownloadTask task) {
                if (this == task.getListener()) {
                    taskMap.remove(task.getId());
                    // warn lowers activeCount but not pendingCount. For example, with 2 tasks
                    // where one completes and one warns, the group ends with pendingCount 1 and
                    // activeCount 0. It is then removed as finished, with no completion notice
                    // and, unless hasError is set, no failure notice.
                    if (group.activeCount.get() > 0) {
                        group.activeCount.decrementAndGet();
                    }
                    Logger.log(DownloadManager.TAG, "warn id: " + task.getId() + "curr: " + task.getLargeFileSoFarBytes() + ";total: " + task.getLargeFileTotalBytes() + ";url:" + task.getUrl());
                    notifyListener(group, task, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
                }
            }

            @Override
            public void completed(BaseDownloadTask task) {
                if (this == task.getListener()) {
                    taskMap.remove(task.getId());
                    // pendingCount has no floor. activeCount's guard keeps it at 0 after a pause
                    // has already zeroed it.
                    group.pendingCount.decrementAndGet();
                    if (group.activeCount.get() > 0) {
                        group.activeCount.decrementAndGet();
                    }
                    Logger.log(DownloadManager.TAG, "completed id: " + task.getId() + "curr: " + task.getLargeFileSoFarBytes() + ";total: " + task.getLargeFileTotalBytes() + ";url:" + task.getUrl());
                    notifyListener(group, task, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
                }

            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                if (this == task.getListener()) {
                    taskMap.remove(task.getId());
                    // DownloadManager reads this when the group finishes, to decide whether to
                    // post the failure notice.
                    group.hasError = true;
                    if (group.activeCount.get() > 0) {
                        group.activeCount.decrementAndGet();
                    }
                    Logger.log(DownloadManager.TAG, "error id: " + task.getId() + "curr: " + task.getLargeFileSoFarBytes() + ";total: " + task.getLargeFileTotalBytes() + "error: " + e.getMessage() + "url:" + task.getUrl());
                    notifyListener(group, task, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes());
                }
            }
        };
        // Stored before any task is built, so the group keeps this listener even when no task ends
        // up queued, and pauseGroup can still reach it.
        group.setQueueListener(downloadListener);
        FileDownloadQueueSet queue = new FileDownloadQueueSet(downloadListener);
        List<BaseDownloadTask> taskList = new ArrayList<>();
        for (int i = 0; i < group.getItemCount(); i++) {
            DownloadGroup.TaskItem item = group.getItem(i);
            // Null items and items without a url or target path get no task.
            if (item != null && !TextUtils.isEmpty(item.url)) {
                // The task url is the encoded form of item.url, and every snapshot and record
                // carries that encoded url. The tag holds taskName for buildProgress.
                BaseDownloadTask task = FileDownloader.getImpl().create(StringUtils.urlEncode(item.url)).setTag(item.taskName);
                if (!TextUtils.isEmpty(item.targetPath)) {
                    task.setPath(item.targetPath);
                    Logger.log(DownloadManager.TAG, "add task in group, target: " + item.targetPath + ";url: " + task.getUrl());
                    taskList.add(task);
                }
            }
        }
        if (taskList.isEmpty()) {
            return;
        }
        // Both counters are set before the queue starts, so the first callbacks count down from
        // the number of tasks actually queued (items without a target path get none).
        group.pendingCount.set(taskList.size());
        group.activeCount.set(taskList.size());
        // Up to 3 automatic retries per task, progress callbacks at most once every 1000 ms, and
        // tasks started one at a time in list order.
        queue.setAutoRetryTimes(3);
        queue.setCallbackProgressMinInterval(1000);
        queue.downloadSequentially(taskList);
        queue.start();

        // This start snapshot is sent after queue.start(). For DownloadManager it is what
        // registers the group and raises the foreground notice.
        if (listener != null) {
            List<DownloadGroup.TaskProgress> progress = new ArrayList<>();
            for (BaseDownloadTask task : taskList) {
                progress.add(buildProgress(task, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes()));
            }
            listener.onGroupStart(group, progress);
        }
        StatisticsReporter.getInstance().sendStatisticWithExtra("DOWNLOAD", "down_app_start", group.getPackageName(), false);
    }

    @Override
    public void init(Application application) {
        // Connect and read timeouts are 15000 ms each.
        FileDownloader.setupOnApplicationOnCreate(application)
                .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15000).readTimeout(15000)));
    }

    /**
     * DownloadManager calls this with DownloadNotifications.PROGRESS_ID.
     */
    public void startForeground(int notificationId, String content) {
        Notification notification = DownloadNotifications.buildProgressNotification(FileDownloadHelper.getAppContext(), content);
        // Puts FileDownloader's service in the foreground with a progress notice built from
        // content.
        FileDownloader.getImpl().startForeground(notificationId, notification);
    }

    @Override
    public void download(DownloadGroup group) {
        startGroup(group);
    }

    @Override
    public int getStatus(String url, String targetPath) {
        // The status of the task for this url and target path (the task id is made from both).
        return FileDownloader.getImpl().getStatus(url, targetPath);
    }

    @Override
    public long getSoFar(int taskId) {
        return FileDownloader.getImpl().getSoFar(taskId);
    }

    @Override
    public void setListener(DownloadGroup.GroupListener listener) {
        this.listener = listener;
    }

    private void notifyListener(DownloadGroup group, BaseDownloadTask task, long currentSize, long totalSize) {
        // With no listener set, callbacks still update the counters and taskMap, but nothing is
        // reported.
        if (listener != null) {
            listener.onTaskProgress(group, buildProgress(task, currentSize, totalSize));
        }
    }

    /**
     * Builds a snapshot of one task. The cast fails if task.getTag() returns a non-String value.
     */
    private DownloadGroup.TaskProgress buildProgress(BaseDownloadTask task, long currentSize, long totalSize) {
        DownloadGroup.TaskProgress taskProgress = new DownloadGroup.TaskProgress();
        taskProgress.taskName = (String) task.getTag();
        taskProgress.taskId = task.getId();
        taskProgress.status = task.getStatus();
        taskProgress.soFar = currentSize;
        taskProgress.total = totalSize;
        taskProgress.url = task.getUrl();
        taskProgress.targetFilePath = task.getTargetFilePath();
        return taskProgress;
    }

    @Override
    public void unbind() {
        // Pauses everything like pauseAll, but leaves the foreground notice in place and does not
        // unbind the service.
        FileDownloader.getImpl().pauseAll();
    }
}
