package app.download4;

import android.app.Application;
import android.app.Notification;
import android.text.TextUtils;

import app.log.Logger;
import app.report2.StatisticsReporter;
import app.util2.StringUtils;

import b.e.a.a;
import b.e.a.p;
import b.e.a.v;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs each DownloadGroup as one queue. Each task callback updates that group's counters and is
 * passed to the single listener as a TaskProgress.
 */
public class FileDownloadEngine implements FileDownloadService {
    /**
     * Holds task ids from the start callback until the pause, warn, completion or error callback
     * removes them. isRunning depends on this map.
     */
    public Map<Integer, a> taskMap = new HashMap<>();
    public DownloadGroup.GroupListener listener;

    public void pauseAll() {
        v.l().a(true);
    }

    public void bindService() {
        v.l().bindService();
    }

    public void release() {
        v.l().h();
    }

    @Override
    public long getTotal(int taskId) {
        return v.l().c(taskId);
    }

    @Override
    public boolean isRunning() {
        // True while at least one task has reported its start and has not yet left through another
        // callback.
        return !taskMap.isEmpty();
    }

    @Override
    public void pause(int taskId) {
        v.l().d(taskId);
    }

    @Override
    public int  getStatus(int taskId, String path) {
        return v.l().b(taskId, "");
    }

    @Override
    public void pauseGroup(DownloadGroup group) {
        if (group != null && group.getQueueSet() != null) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("DOWNLOAD", "down_app_pause", group.getPackageName(), false);
            v.l().a(group.getQueueSet());
        }
    }

    @Override
    public void deleteTask(int taskId, String path) {
        pause(taskId);
        v.l().a(taskId, path);
    }

    @Override
    public void startGroup(DownloadGroup group) {
        // Null or empty groups start nothing. No start report or statistic is sent for them.
        if (group == null || group.getItemCount() <= 0) {
            return;
        }
        // callbacks of tasks bound to another listener are ignored
        b.e.a.h_2 downloadListener = new b.e.a.h_2() {

            @Override
            public void a(a task, long soFarBytes, long totalBytes) {
                if (this == task.I()) {
                    // a paused group counts as finished
                    group.activeCount.set(0);
                    taskMap.remove(task.getId());
                    Logger.log(DownloadManager.TAG, "paused id: " + task.getId() + "curr: " + soFarBytes + ";total: " + totalBytes + ";url:" + task.getUrl());
                    notifyListener(group, task, soFarBytes, totalBytes);
                }
            }

            @Override
            public void b(a task, long soFarBytes, long totalBytes) {
                if (this == task.I()) {
                    taskMap.put(task.getId(), task);
                    Logger.log(DownloadManager.TAG, "pre id: " + task.getId() + "curr: " + soFarBytes + ";total: " + totalBytes + ";url: " + task.getUrl());
                    notifyListener(group, task, soFarBytes, totalBytes);
                }
            }

            @Override
            public void c(a task, long soFarBytes, long totalBytes) {
                if (this == task.I()) {
                    Logger.log(DownloadManager.TAG, "progress id: " + task.getId() + "curr: " + soFarBytes + ";total: " + totalBytes);
                    notifyListener(group, task, soFarBytes, totalBytes);
                }
            }

            @Override
            public void d(a task) {
                if (this == task.I()) {
                    taskMap.remove(task.getId());
                    // This guard keeps activeCount at zero or above, for example when a pause has
                    // already set it to 0 and later callbacks arrive.
                    if (group.activeCount.get() > 0) {
                        group.activeCount.decrementAndGet();
                    }
                    Logger.log(DownloadManager.TAG, "warn id: " + task.getId() + "curr: " + task.u() + ";total: " + task.F() + ";url:" + task.getUrl());
                    notifyListener(group, task, task.u(), task.F());
                }
            }

            @Override
            public void b(a task) {
                if (this == task.I()) {
                    taskMap.remove(task.getId());
                    // Only the completion callback lowers pendingCount, so isAllCompleted needs
                    // one completion for each counted item.
                    group.pendingCount.decrementAndGet();
                    if (group.activeCount.get() > 0) {
                        group.activeCount.decrementAndGet();
                    }
                    Logger.log(DownloadManager.TAG, "completed id: " + task.getId() + "curr: " + task.u() + ";total: " + task.F() + ";url:" + task.getUrl());
                    notifyListener(group, task, task.u(), task.F());
                }

            }

            @Override
            public void a(a task, Throwable e) {
                if (this == task.I()) {
                    taskMap.remove(task.getId());
                    // Once set, hasError stays set. DownloadManager reads it to choose the failure
                    // notification when activeCount reaches zero.
                    group.hasError = true;
                    if (group.activeCount.get() > 0) {
                        group.activeCount.decrementAndGet();
                    }
                    Logger.log(DownloadManager.TAG, "error id: " + task.getId() + "curr: " + task.u() + ";total: " + task.F() + "error: " + e.getMessage() + "url:" + task.getUrl());
                    notifyListener(group, task, task.u(), task.F());
                }
            }
        };
        // pauseGroup reads this listener back. A group that was never started has none, and
        // pauseGroup then does nothing.
        group.setQueueSet(downloadListener);
        p queue = new p(downloadListener);
        List<a> taskList = new ArrayList<>();
        for (int i = 0; i < group.getItemCount(); i++) {
            DownloadGroup.TaskItem item = group.getItem(i);
            if (item != null) {
                a task = v.l().a(StringUtils.urlEncode(item.dirName)).a(item.url);
                // Null items and items with an empty target path get no task.
                if (!TextUtils.isEmpty(item.targetPath)) {
                    task.b(item.targetPath);
                    Logger.log(DownloadManager.TAG, "add task in group, target: " + item.targetPath + ";url: " + task.getUrl());
                    taskList.add(task);
                }
            }
        }
        // Both counters are set before the queue starts, so the first callbacks count down from
        // the full item count.
        group.pendingCount.set(group.getItemCount());
        group.activeCount.set(group.getItemCount());
        queue.a(3);
        queue.b(1000);
        queue.a(taskList);
        queue.d();

        // DownloadManager registers the group only in onGroupStart. The listener must be set
        // before startGroup, or the group is never tracked.
        if (listener != null) {
            List<DownloadGroup.TaskProgress> progress = new ArrayList<>();
            for (a task : taskList) {
                progress.add(buildProgress(task, task.u(), task.F()));
            }
            listener.onGroupStart(group, progress);
        }
        StatisticsReporter.getInstance().sendStatisticWithExtra("DOWNLOAD", "down_app_start", group.getPackageName(), false);
    }

    @Override
    public void init(Application application) {
        v.a(application)
                .a(new b.e.a.h0.c_2.b_2(new b.e.a.h0.c_2.a()
                        .a(15000).b(15000)));
    }

    /**
     * DownloadManager calls this with 101, the same value as DownloadNotifications.PROGRESS_ID.
     */
    public void enqueueTask(int notificationId, String content) {
        Notification notification = DownloadNotifications.buildProgressNotification(b.e.a.s0.d_2.a(), content);
        v.l().a(notificationId, notification);
    }

    @Override
    public void download(DownloadGroup group) {
        startGroup(group);
    }

    @Override
    public int getTaskId(String url, String targetPath) {
        return v.l().a(url, "");
    }

    @Override
    public long getSoFar(int taskId) {
        return v.l().a(taskId);
    }

    @Override
    public void setListener(DownloadGroup.GroupListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, progress is dropped without error.
     */
    private void notifyListener(DownloadGroup group, a task, long currentSize, long totalSize) {
        if (listener != null) {
            listener.onTaskProgress(group, buildProgress(task, currentSize, totalSize));
        }
    }

    /**
     * Builds a snapshot of one task. The cast fails if task.B() returns a non-String value.
     */
    private DownloadGroup.TaskProgress buildProgress(a task, long currentSize, long totalSize) {
        DownloadGroup.TaskProgress taskProgress = new DownloadGroup.TaskProgress();
        taskProgress.filePath = (String) task.B();
        taskProgress.taskId = task.getId();
        taskProgress.status = task.b();
        taskProgress.soFar = currentSize;
        taskProgress.total = totalSize;
        taskProgress.url = task.getUrl();
        taskProgress.fileName = task.o();
        return taskProgress;
    }

    @Override
    public void unbind() {
        v.l().g();
    }
}
