/*
 * Keeps one shared downloader that fetches the Google services packages for the virtual
 * environment and answers status questions about that download. It works in one of two modes.
 * Normally it runs a single bundle task, id "30001", held in currentTask. When
 * findOutdatedPackages finds a virtual package older than the server version, it sets needUpdate,
 * and the status methods then read the per-package items in tasks through computeStatus instead.
 * startGoogleDownload and downloadGooglePackage start, pause or resume whichever mode is active.
 * setTaskStatus(5) and onReset leave update mode and notify finishCallback.
 */
package app.recommend;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.zenberia.AppSettings;
import app.download2.DownloadItem;
import app.download3.ApkStorage;
import app.download3.DownloadManager;
import app.download3.DownloadManager.TaskCallback;
import app.log.Logger;
import app.plugin.callback.VpnManager;
import app.report2.StatisticsReporter;
import app.util.AppContext;
import app.util2.FileUtil;
import app.util2.ToastUtils;

import app.virtual.model.pm.VirtualPackageManager;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.gallara.R;
import com.talrobex.gallara.application.SuperBoostApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GooglePackageDownloader {

    /**
     * 需要下载的包名
     */
    public static final String VENDING_PACKAGE = "com.android.vending";
    /**
     * Together with VENDING_PACKAGE, these form requiredPackages and the set that areAllInstalled
     * checks; getTaskIdForPackage and getPackageForTaskId map each of them to and from a task id.
     */
    public static final String GMS_PACKAGE = "com.google.android.gms";
    public static final String GSF_PACKAGE = "com.google.android.gsf";
    public static final String PLAY_GAMES_PACKAGE = "com.google.android.play.games";

    /**
     * Source tag passed for the bundle binary task, and the key getGoogleDownloadDir gives
     * ApkStorage to build its folder path.
     */
    public static final String GOOGLE_SOURCE = "google";

    /**
     * Set only by findOutdatedPackages when at least one package is outdated; cleared by
     * resetUpdateFlag, setTaskStatus(5) and onReset. While true, status queries look at tasks
     * rather than currentTask.
     */
    public boolean needUpdate; //是否更新

    public static final String TAG = "DownloadMgr";
    /**
     * Raised by updateWaitingState when the status it reads is 2 or -1, and lowered only when
     * downloadGooglePackage starts a download.
     */
    public boolean waiting = false;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built object;
     * the constructor is public, so other instances can still be made.
     */
    public static volatile GooglePackageDownloader instance;

    /**
     * Fixed list of the four packages in insertion order; findOutdatedPackages walks it in this
     * order.
     */
    public final List<String> requiredPackages;
    /**
     * The five id strings added in the constructor: the bundle id "30001" plus the four
     * per-package ids used by getTaskIdForPackage.
     */
    public final List<String> taskIds;
    public final HashMap<String, Integer> taskStatus;
    /**
     * Per-package items added by startDownload for any id other than "30001"; whether this list is
     * empty decides which branch startGoogleDownload takes.
     */
    public final List<DownloadItem> tasks;
    /**
     * Replaced on every "30001" startDownload, and becomes null when createBinaryTask returns
     * null.
     */
    public DownloadItem currentTask;
    public TaskCallback downloadCallback;
    /**
     * Set by setFinishCallback; its onReset runs from onReset and from setTaskStatus(5).
     */
    public DownloadCallback finishCallback;

    public static GooglePackageDownloader getInstance() {
        if (instance == null) {
            synchronized (GooglePackageDownloader.class) {
                if (instance == null) {
                    instance = new GooglePackageDownloader();
                }
            }
        }

        return instance;
    }

    public GooglePackageDownloader() {
        taskStatus = new HashMap<>();
        tasks = new ArrayList<>(4);

        requiredPackages = new ArrayList<String>(4);

        resetUpdateFlag();

        requiredPackages.add(VENDING_PACKAGE);
        requiredPackages.add(GMS_PACKAGE);
        requiredPackages.add(GSF_PACKAGE);
        requiredPackages.add(PLAY_GAMES_PACKAGE);


        taskIds = new ArrayList<>();
        taskIds.add("30001");
        taskIds.add("30002");
        taskIds.add("30003");
        taskIds.add("30004");
        taskIds.add("30005");
    }

    /**
     * 计算状态：有任务状态为2或-1时返回2，否则返回0
     */
    private int computeStatus() {
        // Returns 2 as soon as any task reports 2 or -1, so -1 is folded into 2. For example,
        // statuses [3, -1] give 2, [1, 3] give 0, and an empty list gives 0.
        for (DownloadItem task : tasks) {
            int status = task.getStatus();
            if (status != 2 && status != -1) {
                continue;
            }
            return 2;
        }

        return 0;
    }

    /**
     * Inverse of getPackageForTaskId; null or unknown names give "".
     */
    public String getTaskIdForPackage(String packageName) {
        String taskId = "";
        if (TextUtils.equals(packageName, VENDING_PACKAGE)) {
            taskId = "30004";
        } else if (TextUtils.equals(packageName, PLAY_GAMES_PACKAGE)) {
            taskId = "30003";
        } else if (TextUtils.equals(packageName, GMS_PACKAGE)) {
            taskId = "30002";
        } else if (TextUtils.equals(packageName, GSF_PACKAGE)) {
            taskId = "30005";
        }
        return taskId;
    }

    /**
     * 找出需要更新的套件
     */
    public List<String> findOutdatedPackages() {
        // A package is reported only if it is installed in VirtualCore, has PackageInfo, and its
        // int versionCode is below the long server version. For example, local 200 against server
        // 210 is added.
        List<String> list = new ArrayList<>();

        for (int i = 0; i < requiredPackages.size(); i++) {
            String packageName = requiredPackages.get(i);
            // Packages for which VirtualCore.get().isAppInstalled returns false are never reported.
            if (!VirtualCore.get().isAppInstalled(packageName)) {
                continue;
            }
            PackageInfo packageInfo = VirtualPackageManager.getInstance()
                    .getPackageInfo(packageName, 0, 0);

            long serverVersionCode = AppSettings.getGmsPkgVer(packageName);
            if (packageInfo != null && packageInfo.versionCode < serverVersionCode) {
                Logger.debug(TAG, "需要更新的：" + packageName + " 本地版本号：" + packageInfo.versionCode + " 服务器版本号：" + serverVersionCode);
                list.add(packageName);
            }
        }

        // A non-empty result switches to update mode and stops acceleration; an empty result
        // leaves needUpdate as it was.
        if (!list.isEmpty()) {
            needUpdate = true;
            VpnManager.getInstance().stopAcceleration();
        }

        return list;
    }

    /**
     * The google/ folder of the download directory, where the bundle zip is saved and unzipped.
     */
    public String getGoogleDownloadDir() {
        // A plain file sitting on the folder path is deleted first so makeDirs can create the
        // directory there.
        File dir = new File(ApkStorage.getFilePathForUrl(GOOGLE_SOURCE));
        if (dir.isFile()) {
            FileUtil.deleteFile(dir);
        }
        FileUtil.makeDirs(dir);
        return dir.getAbsolutePath();
    }

    public int getCurrentStatus() {
        // Reports the bundle task's status only outside update mode; returns 0 in update mode or
        // when there is no bundle task.
        if (currentTask != null && !needUpdate) {
            return currentTask.getStatus();
        }

        return 0;
    }

    /**
     * 判断是否已经下载完成
     */
    public boolean isCompleted() {
        // In update mode, completion means no per-package task is at 2 or -1, which is also true
        // for an empty list. For example, statuses [3, 3] count as complete.
        if (needUpdate && computeStatus() != 2) {
            return true;
        }

        if (currentTask == null) {
            return false;
        }

        return currentTask.getStatus() == 1;
    }

    public boolean areAllInstalled() {
        // Checks installation inside the virtual environment, not on the device; the chain stops
        // at the first missing package.
        return     VirtualCore.get().isAppInstalled(VENDING_PACKAGE)
                && VirtualCore.get().isAppInstalled(PLAY_GAMES_PACKAGE)
                && VirtualCore.get().isAppInstalled(GMS_PACKAGE)
                && VirtualCore.get().isAppInstalled(GSF_PACKAGE);
    }

    public boolean isReadyToInstall() {
        return areAllInstalled() && !needUpdate;
    }

    public boolean isWaiting() {
        return waiting;
    }

    /**
     * Can only raise waiting, never lower it. In update mode it reads computeStatus, which never
     * returns -1, so only 2 triggers it there.
     */
    public void updateWaitingState() {
        if (needUpdate) {
            int status = computeStatus();
            if (status == 2 || status == -1) {
                waiting = true;
            }

            return;
        }

        if (currentTask == null) {
            return;
        }

        int status = currentTask.getStatus();
        if (status == -1 || status == 2) {
            waiting = true;
        }
    }

    public void cancelAllTasks() {
        // Items stay in tasks after cancelling, so restartTasks can start them again later.
        for (DownloadItem task : tasks) {
            cancelTask(task);
        }
    }

    public void resetUpdateFlag() {
        needUpdate = false;
    }

    public static String getPackageSourceDir(String packageName) {
        // Uses the host device's PackageManager, not the virtual one; a package missing from the
        // device gives null.
        PackageManager pm = SuperBoostApplication.getInstance().getPackageManager();
        String sourceDir = null;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            sourceDir = packageInfo.applicationInfo.sourceDir;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return sourceDir;
    }

    public void startDownload(String taskId, String url, long versionCode, TaskCallback listener) {
        // "30001" creates the bundle binary task and replaces currentTask. The versionCode
        // argument is used only on the per-package path.
        if ("30001".equals(taskId)) {
            currentTask = DownloadManager.getInstance().createBinaryTask(taskId, url,
                    GOOGLE_SOURCE, false, listener);
            if (currentTask != null) {
                DownloadManager.getInstance().startBinaryTask(currentTask);
            }
        } else {
            DownloadItem downloadItem = DownloadManager.getInstance().createPackageTask(taskId, url,
                    versionCode, false, listener);
            // tasks keeps one entry per distinct item, because contains compares with equals.
            if (!tasks.contains(downloadItem)) {
                tasks.add(downloadItem);
            }

            if (downloadItem != null) {
                DownloadManager.getInstance().startPackageTask(downloadItem);
            }
        }
    }

    public void startGoogleDownload(TaskCallback downloadListener) {
        // An empty tasks list means bundle mode, and the call acts as a toggle on currentTask.
        if (tasks.isEmpty()) {
            if (currentTask == null) {
                // First call: starts the bundle from the URL stored in AppSettings.
                startDownload("30001",
                        AppSettings.getSerPkgZipUrl(), AppSettings.getGoogleSerPkgZipVer(),
                        downloadListener);
                return;
            }

            int status = currentTask.getStatus();
            // Status 1 is treated as running: the task is cancelled, a pause statistic is sent and
            // a pause toast is shown.
            if (status == 1) {
                StatisticsReporter.getInstance().sendStatistic("DOWNLOAD", "down_gms_pause", false);
                cancelTask(currentTask);
                ToastUtils.showToast(AppContext.getContext().getResources().getString(R.string.google_gms_pause));
            } else {
                // Any other status resumes the bundle from the task's own url after stopping
                // acceleration.
                VpnManager.getInstance().stopAcceleration();
                startDownload("30001", currentTask.url,
                        AppSettings.getGoogleSerPkgZipVer(), downloadListener);
            }
        } else {
            int status = computeStatus();
            // In per-package mode, any task at 2 or -1 resumes everything; otherwise all tasks are
            // cancelled as a pause.
            if (status == 2) {
                VpnManager.getInstance().stopAcceleration();
                restartTasks(downloadListener);
            } else {
                cancelAllTasks();
                ToastUtils.showToast(AppContext.getContext().getResources().getString(R.string.google_gms_pause));
            }
        }
    }

    /**
     * Unknown ids, including the bundle id "30001", give "".
     */
    public String getPackageForTaskId(String taskId) {
        String packageName = "";
        if (TextUtils.equals(taskId, "30004")) {
            packageName = VENDING_PACKAGE;
        } else if (TextUtils.equals(taskId, "30003")) {
            packageName = PLAY_GAMES_PACKAGE;
        } else if (TextUtils.equals(taskId, "30002")) {
            packageName = GMS_PACKAGE;
        } else if (TextUtils.equals(taskId, "30005")) {
            packageName = GSF_PACKAGE;
        }
        return packageName;
    }

    public void restartTasks(TaskCallback listener) {
        for (DownloadItem item : tasks) {
            if (item.getStatus() == 3) { // a finished download is not fetched again
                continue;
            }
            // Each item's listener is replaced so progress reaches the latest caller.
            item.listener = listener;
            DownloadManager.getInstance().startPackageTask(item);
        }
    }

    /**
     * Null-safe, so callers may pass currentTask before it exists.
     */
    public void cancelTask(DownloadItem task) {
        if (task == null) {
            return;
        }
        DownloadManager.getInstance().cancel(task);
    }

    public void setTaskStatus(int status) {
        if (currentTask == null) {
            return;
        }

        currentTask.setStatus(status);
        // Status 5 also leaves update mode and fires finishCallback, the same effect as onReset.
        if (status == 5) {
            resetUpdateFlag();

            if (finishCallback != null) {
                finishCallback.onReset();
            }

        }
    }

    /**
     * 下载google的zip包，需要更新时重新启动各套件的下载任务
     *
     * @param url google套件zip包的下载地址
     */
    public void downloadGooglePackage(String url, TaskCallback downloadListener) {
        // Update mode ignores url and resumes the per-package tasks.
        if (needUpdate) {
            waiting = false;
            restartTasks(downloadListener);
            return;
        }

        // An empty url returns here without touching waiting or starting anything.
        if (TextUtils.isEmpty(url)) {
            Logger.error(TAG, "下载google套件，url地址为空");
            return;
        }

        waiting = false;
        startDownload("30001", url,
                AppSettings.getGoogleSerPkgZipVer(), downloadListener);
    }

    public void setFinishCallback(DownloadCallback callback) {
        finishCallback = callback;
    }

    /**
     * Clears update mode and passes the reset on to finishCallback when one is set.
     */
    public void onReset() {
        resetUpdateFlag();
        if (finishCallback != null) {
            finishCallback.onReset();
        }
    }

    public interface DownloadCallback {
        void onReset();
    }
}
