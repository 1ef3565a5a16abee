/*
 * Coordinates file downloads for images, binaries and APK packages. A create*Task method returns
 * one item per URL from a per-type map. A start*Task method then either reports an existing local
 * file through onFinish(..., true) or deletes it and calls enqueue. enqueue hands the item to a
 * four-thread pool as a DownloadTask, which runs a FlashGetTask. That task's callbacks update the
 * item's status and post listener calls to the main thread. The item's finished flag is true while
 * a download is queued or running, and it blocks a second enqueue until the finish or error
 * runnable clears it.
 */
package app.download3;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.download2.DownloadItem;
import app.download2.DownloadItem.SizedDownloadItem;
import app.download2.DownloadItem.TagDownloadItem;
import app.download2.DownloadItem.TextDownloadItem;
import app.download2.FlashGetTask;
import app.log.Logger;
import app.recommend.GooglePackageDownloader;
import app.util.AppContext;
import app.util.CryptoUtils;
import app.util.NetworkUtils;
import app.util.ThreadUtils;

import com.talrobex.gallara.R;
import com.talrobex.gallara.application.SuperBoostApplication;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载任务管理类
 */
public class DownloadManager {

    public static final String TAG = "DownloadMgr";

    public static final String CODE_9999 = "9999";

    public static final String CODE_30001 = "30001";

    public static final String CODE_30002 = "30002";

    public static final String CODE_30003 = "30003";

    public static final String CODE_30004 = "30004";

    public static final String CODE_30005 = "30005";

    public static final String CODE_10002 = "10002";

    public static final String CODE_10001 = "10001";

    public static final String CODE_20001 = "20001";

    public static final String CODE_20002 = "20002";

    public static final String CODE_20003 = "20003";

    //保存正在进行的下载任务
    public final Map<String, FlashGetTask> activeTasks = new ConcurrentHashMap<String, FlashGetTask>(4);

    //类似下载地址与下载对象的对应关系
    public final Map<String, SizedDownloadItem> packageTasks = new ConcurrentHashMap<String, SizedDownloadItem>();

    /**
     * Keyed by download URL. Asking again for the same URL returns the stored item with only its
     * listener replaced; the new taskId is ignored.
     */
    public final Map<String, TagDownloadItem> imageTasks = new ConcurrentHashMap<String, TagDownloadItem>();

    /**
     * Keyed by download URL in the same way as imageTasks and packageTasks. Entries are never
     * removed here.
     */
    public final Map<String, TextDownloadItem> binaryTasks = new ConcurrentHashMap<String, TextDownloadItem>();

    /**
     * The pool has a fixed size, so at most four downloads run at once and later enqueue calls
     * wait in the executor's queue.
     */
    public static final int THREAD_POOL_SIZE = 4;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile DownloadManager instance;

    public ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

    /**
     * Every listener callback from a running download goes through this handler, so TaskCallback
     * methods run on the main thread. The no-network error in enqueue is the exception.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public synchronized void startImageTask(DownloadItem downloadItem) {
        TagDownloadItem imageItem = (TagDownloadItem) downloadItem;
        File file = new File(downloadItem.filePath);
        // With allowCellular set, an existing file is always deleted and downloaded again, with no
        // md5 check.
        if (imageItem.allowCellular) { // 要支持省流量模式
            if (file.exists()) { // 省流量前提下就删除已下载的文件
                file.delete();
            }
        } else {
            if (file.exists()) {
                // 判断md5是匹配的，不匹配就删除重下
                if (TextUtils.isEmpty(imageItem.md5)
                        || CryptoUtils.fileMd5(file).equals(imageItem.md5)) {
                    // 已存在，直接返回
                    if (downloadItem.listener != null) {
                        // isExisted is true here, so the listener can tell a cached hit from a new
                        // download.
                        downloadItem.listener.onFinish(downloadItem.taskId, downloadItem.filePath, true);
                    }
                    return;
                } else {
                    file.delete();
                }
            }
        }

        enqueue(downloadItem);
    }

    /**
     * Only tasks that DownloadTask.run put into activeTasks can be cancelled. Any other item
     * returns false and keeps running.
     */
    public synchronized boolean cancel(DownloadItem item) {
        if (item == null) {
            return false;
        }
        // The worker may remove the task as it ends: only the task removed here is stopped.
        FlashGetTask task = activeTasks.remove(item.taskId);
        if (task != null) {
            task.requestStop();
            // This uses the same status value as a user abort. onError will set it again when the
            // stopped task reports UserAbortException.
            item.setStatus(2);
            return true;
        } else {
            return false;
        }
    }

    public void enqueue(final DownloadItem downloadItem) {
        // finished is set true once the item is queued, so calling start again while a download is
        // in flight does nothing until the finish or error runnable resets it.
        if (downloadItem.finished) {
            Logger.debug(TAG, "已经存在当前下载任务，返回");
            return;
        }

        if (!NetworkUtils.isConnected()) {
            ThreadUtils.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(SuperBoostApplication.getInstance(), SuperBoostApplication.getInstance().getString(R.string.network_send_error), Toast.LENGTH_SHORT).show();
                }
            });
            // Unlike the worker's errors, this onError runs on the caller's thread and not through
            // mainHandler. The finished flag is left as it is, so a later call can try again.
            TaskCallback listener = downloadItem.listener;
            if (listener != null) {
                listener.onError(downloadItem.taskId);
            }
            return;
        }

        executor.execute(new DownloadTask(this, downloadItem));
        // The flag is set after the task is submitted. The runnables that clear it are posted to
        // the main thread, and they run only after the worker reaches onDone or onError.
        downloadItem.finished = true;

    }

    public synchronized void startBinaryTask(DownloadItem downloadItem) {
        TextDownloadItem binaryItem = (TextDownloadItem) downloadItem;
        File binaryFile = new File(binaryItem.filePath);
        // The binary rules match startImageTask. createBinaryTask stores an empty md5, so an
        // existing binary file is accepted as is when allowCellular is false.
        if (binaryItem.allowCellular) {
            // 要支持省流量模式
            if (binaryFile.exists()) {
                // 省流量前提下就删除已下载的文件
                binaryFile.delete();
            }
        } else {
            // 不支持省流量才做md5检查
            if (binaryFile.exists()) {
                // 判断md5是匹配的，不匹配就删除重下
                if (TextUtils.isEmpty(binaryItem.md5)
                        || CryptoUtils.fileMd5(binaryFile).equals(binaryItem.md5)) {
                    // 已存在，直接返回
                    if (downloadItem.listener != null) {
                        downloadItem.listener.onFinish(downloadItem.taskId, downloadItem.filePath, true);
                    }
                    return;
                } else {
                    binaryFile.delete();
                }
            }
        }
        enqueue(downloadItem);
    }

    /**
     * 开启下载，首先判断本地缓存是否已有对应文件，有的话则开启校验&触发回调，
     * 没有就开启下载
     */
    public synchronized void startPackageTask(DownloadItem downloadItem) {
        SizedDownloadItem sizedItem = (SizedDownloadItem) downloadItem;
        File targetFile = new File(downloadItem.filePath);

        if (sizedItem.allowCellular) {
            // 要支持省流量模式
            if (targetFile.exists()) {
                // 省流量前提下就删除已下载的文件
                targetFile.delete();
            }
        } else {
            // getPackageArchiveInfo returns null for a file that is not a parsable APK. For
            // example, a file with versionCode 12 against a required 10 is reported as finished,
            // while 9 or an unreadable file is deleted and downloaded again.
            if (targetFile.exists()) {
                // 校验文件是否为完整的APK，如果没有可用的packageInfo，就重新下载
                PackageInfo info = AppContext.getContext().getPackageManager()
                        .getPackageArchiveInfo(downloadItem.filePath, PackageManager.GET_ACTIVITIES);
                // 版本号不低于要求时直接返回
                if (info != null && info.versionCode >= sizedItem.versionCode) {
                    if (downloadItem.listener != null) {
                        downloadItem.listener.onFinish(downloadItem.taskId, downloadItem.filePath, true);
                    }
                    return;
                } else {
                    // 不能读取，就删除本地文件开始重新下载
                    targetFile.delete();
                }
            }
        }

        enqueue(downloadItem);
    }

    public DownloadItem createImageTask(String taskId, String downloadUrl, String md5, boolean allowCellular, TaskCallback listener) {
        // When the item already exists, the md5, path and allowCellular arguments are not applied
        // to it; only the listener changes.
        TagDownloadItem item = imageTasks.get(downloadUrl);
        if (item == null) {
            item = new TagDownloadItem(taskId, downloadUrl, ImageCache.getImagePathForUrl(downloadUrl), allowCellular, md5, listener);
            imageTasks.put(downloadUrl, item);
        } else {
            item.listener = listener;
        }
        return item;
    }

    public DownloadItem createImageTask(String taskId, String downloadUrl, String md5, String filePath, boolean allowCellular, TaskCallback listener) {
        TagDownloadItem item = imageTasks.get(downloadUrl);
        if (item == null) {
            item = new TagDownloadItem(taskId, downloadUrl, filePath, allowCellular, md5, listener);
            imageTasks.put(downloadUrl, item);
        } else {
            item.listener = listener;
        }
        return item;
    }

    public DownloadItem createBinaryTask(String taskId, String downloadUrl, String subDir, boolean allowCellular, TaskCallback listener) {
        TextDownloadItem item = binaryTasks.get(downloadUrl);
        if (item == null) {
            String filePath = ApkStorage.getFilePathInDir(downloadUrl, subDir);
            // The empty md5 makes startBinaryTask skip the checksum comparison for this item.
            item = new TextDownloadItem(taskId, downloadUrl, filePath, allowCellular,"", listener);
            binaryTasks.put(downloadUrl, item);
        } else {
            item.listener = listener;
        }
        return item;
    }


    /**
     * 获取或创建一个下载对象
     */
    public DownloadItem createPackageTask(String taskId, String downloadUrl, String filePath,
                                          long versionCode, boolean allowCellular, TaskCallback taskListener) {
        // The first call for a URL fixes the item's filePath, versionCode and allowCellular; later
        // calls only swap the listener.
        SizedDownloadItem sizedDownloadItem = packageTasks.get(downloadUrl);
        if (sizedDownloadItem == null) {
            sizedDownloadItem = new SizedDownloadItem(taskId,
                    downloadUrl, filePath, allowCellular, versionCode, taskListener);
            packageTasks.put(downloadUrl, sizedDownloadItem);
        } else {
            sizedDownloadItem.listener = taskListener; // 回调监听同步更新
        }
        return sizedDownloadItem;
    }

    /**
     * 简化API
     */
    public DownloadItem createPackageTask(String taskId, String downloadUrl, long versionCode, boolean allowCellular,
                                          TaskCallback taskListener) {

        SizedDownloadItem sizedDownloadItem = packageTasks.get(downloadUrl);
        if (sizedDownloadItem == null) {
            sizedDownloadItem = new SizedDownloadItem(taskId,
                    downloadUrl, ApkStorage.getFilePathForUrl(downloadUrl), allowCellular, versionCode, taskListener);
            packageTasks.put(downloadUrl, sizedDownloadItem);
        } else {
            sizedDownloadItem.listener = taskListener; // 回调监听同步更新
        }
        return sizedDownloadItem;
    }

    static class DownloadTask implements Runnable {

        final DownloadManager manager;

        final DownloadItem item;

        private int lastProgress = 0;

        DownloadTask(DownloadManager manager, DownloadItem downloadItem) {
            this.item = downloadItem;
            this.manager = manager;
        }

        @Override
        public void run() {
            // A new FlashGetTask is built on each run, using the item's URL and path state.
            FlashGetTask task = new FlashGetTask(item);
            task.addListener(new TaskListener(this));
            // A task goes into activeTasks, and so becomes cancellable, only if its taskId is in
            // GooglePackageDownloader's taskIds. Other downloads run untracked.
            if (GooglePackageDownloader.getInstance().taskIds.contains(item.taskId)) {
                Logger.info(TAG, "加入正在下载列表:" + item.taskId);
                manager.getActiveTasks().put(item.taskId, task);
            }

            task.start();
        }

        private class TaskListener implements FlashGetTask.DownloadListener {

            private final DownloadManager.DownloadTask task;

            private TaskListener(DownloadManager.DownloadTask task) {
                this.task = task;
            }

            @Override
            public void onProgress(float progress) {
                //progress可能存在多次被调用，progress值是相同的
                task.item.setStatus(1);
                // Reporting goes through the main-thread handler. Repeated equal values are
                // filtered there by ProgressRunnable, not here.
                task.manager.getHandler().post(new DownloadTask.TaskListener.ProgressRunnable(progress));
            }

            @Override
            public void onError(Throwable ex) {
                // An abort is not removed from activeTasks here, because cancel has already
                // removed that entry. Every other failure type is removed.
                if (ex instanceof FlashGetTask.UserAbortException) {
                    task.item.setStatus(2);
                } else if (ex instanceof FlashGetTask.FileRemovedException) {
                    task.item.setStatus(0);
                    task.manager.getActiveTasks().remove(task.item.taskId);
                } else if (ex instanceof FlashGetTask.CellularWarningException) {
                    task.item.setStatus(2);
                    task.manager.getActiveTasks().remove(task.item.taskId);
                } else {
                    task.item.setStatus(-1);
                    task.manager.getActiveTasks().remove(task.item.taskId);
                }

                task.manager.getHandler().post(new DownloadTask.TaskListener.ErrorRunnable());
            }

            @Override
            public void onStart() {
                // Resetting lastProgress means a restarted download reports its first non-zero
                // percentage again. A value of 0 is never reported, because it equals the starting
                // value.
                task.lastProgress = 0;
                task.item.setStatus(0);
                task.manager.getHandler().post(new DownloadTask.TaskListener.StartRunnable());
            }

            @Override
            public void onDone() {
                task.item.setStatus(3);
                task.manager.getHandler().post(new DownloadTask.TaskListener.FinishRunnable());
                // The entry is removed after the finish runnable is posted, but it runs on the
                // worker thread, so it usually happens before the listener's onFinish runs.
                task.manager.getActiveTasks().remove(task.item.taskId);
            }

            //改变ui的runnable
            class FinishRunnable implements Runnable {

                @Override
                public void run() {
                    // Clearing finished on the main thread lets the same item be enqueued again,
                    // for example to download it once more later.
                    task.item.finished = false;
                    if (task.item.listener != null) {
                        task.item.listener.onFinish(task.item.taskId, task.item.filePath, false);
                    }
                }
            }

            class ErrorRunnable implements Runnable {

                @Override
                public void run() {
                    task.item.finished = false;
                    if (task.item.listener != null) {
                        task.item.listener.onError(task.item.taskId);
                    }
                }
            }

            class StartRunnable implements Runnable {

                @Override
                public void run() {
                    if (task.item.listener != null) {
                        task.item.listener.onStart(task.item.taskId);
                    }
                }
            }

            class ProgressRunnable implements Runnable {

                private final float progress;

                ProgressRunnable(float progress) {
                    this.progress = progress;
                }

                @Override
                public void run() {
                    if (task.item.listener != null) {
                        // The float is cut to an int, so 42.3 and 42.9 both become 42 and only the
                        // first of them reaches the listener.
                        int currentProgress = (int) progress;
                        if (currentProgress != lastProgress) {
                            task.item.listener.onProgress(task.item.taskId, String.valueOf(currentProgress));
                        }
                        lastProgress = currentProgress;
                    }
                }
            }
        }
    }

    /**
     * Callbacks from a running download arrive on the main thread through mainHandler. onFinish's
     * last argument is true only when start*Task found a usable local file.
     */
    public static interface TaskCallback {

        public void onStart(String taskId);

        public void onFinish(String taskId, String filePath, boolean isExisted);

        public void onProgress(String taskId, String progressMsg);

        public void onError(String taskId);
    }


    Handler getHandler() {
        return mainHandler;
    }

    /**
     * The live map is returned, so DownloadTask and its listener add and remove entries directly.
     */
    Map<String, FlashGetTask> getActiveTasks() {
        return activeTasks;
    }
}
