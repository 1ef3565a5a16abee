/*
 * Describes one app's batch of downloads and carries the state that the engine shares with
 * DownloadManager while the batch runs. The caller fills in the package and app names and the
 * TaskItems. FileDownloadEngine then turns the items into tasks, stores its queue listener here
 * and moves the two AtomicInteger counters from its callbacks. After each callback DownloadManager
 * reads isAllCompleted and isAllFinished to decide on install, notices and removal. TaskProgress
 * is the per-task snapshot passed through GroupListener.
 */
package app.download4;

import com.liulishuo.filedownloader.FileDownloadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载数据
 */

public class DownloadGroup {
    /**
     * Key under which DownloadManager keeps the group while it runs, and the package name copied
     * into every record built for it.
     */
    public String packageName;
    public String appName;
    public FileDownloadListener queueListener;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * startGroup sets this to the number of queued tasks, and only the completed callback lowers
     * it. For example, 3 tasks with 2 completed leaves 1, so isAllCompleted is still false.
     */
    public AtomicInteger pendingCount = new AtomicInteger();
    public boolean hasError = false;
    /**
     * Also starts at the queued-task count. Completed, warn and error each take one off, but never
     * below zero, and a pause sets it to 0.
     */
    public AtomicInteger activeCount = new AtomicInteger();

    public int getItemCount() {
        return items.size();
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isAllCompleted() {
        return pendingCount.get() <= 0;
    }

    public boolean isAllFinished() {
        return activeCount.get() <= 0;
    }

    public List<TaskItem> items = new ArrayList<>();

    public void addItem(TaskItem data) {
        items.add(data);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public FileDownloadListener getQueueListener() {
        return queueListener;
    }

    public void setQueueListener(FileDownloadListener queueListener) {
        this.queueListener = queueListener;
    }

    public static class TaskItem {
        public boolean enabled = false;
        public String targetPath;
        public String taskName;
        public String url;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class TaskProgress {
        public int taskId;
        public String taskName;
        public String url;
        public String targetFilePath;
        public int status;
        public long soFar;
        public long total;
    }

    /**
     * Returns null for an index outside 0..size-1 instead of throwing.
     */
    public TaskItem getItem(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }


    public interface GroupListener {
        void onGroupStart(DownloadGroup data, List<TaskProgress> progress);

        void onTaskProgress(DownloadGroup data, TaskProgress progress);
    }

    public static class GroupPlaceholder {

    }
}
