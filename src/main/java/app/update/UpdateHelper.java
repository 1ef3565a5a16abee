/*
 * Drives the self-update flow from stored remote settings. getUpdateConfig lazily parses and
 * caches those settings, and startDownload fetches the APK into an update folder under the app's
 * files. isApkDownloaded checks that file against the expected MD5, canUpdate decides whether to
 * prompt, and installApk hands the file to the system installer. The download task and the cached
 * config live on the singleton, and clearing config forces the stored JSON to be parsed again.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.util.AppContext;
import app.log.Logger;
import app.download2.DownloadItem;
import app.download3.DownloadManager;
import app.zenberia.AppSettings;
import app.util2.FileUtil;
import app.util2.GsonUtils;
import app.plugin.callback.VpnManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class UpdateHelper {
    public static final String TAG = "UpdateHelper";
    public static volatile UpdateHelper instance;

    /**
     * Kept after creation even when the download is not started, so isDownloading reflects this
     * task's status.
     */
    public DownloadItem downloadTask;
    public UpdateConfig config;

    public static UpdateHelper getInstance() {
        if (instance == null) {
            synchronized (UpdateHelper.class) {
                if (instance == null) {
                    instance = new UpdateHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 是否可以更新
     */
    public boolean canUpdate() {
        // 获取配置数据，如果为null不进行更新
        UpdateConfig config = getUpdateConfig();
        if (config == null) {
            Logger.log(TAG, "升级数据为null");
            return false;
        }
        // 检测升级提示开关是否打开
        if (!config.enabled) {
            Logger.log(TAG, "升级提示开关为关");
            return false;
        }
        // 判断当前版本是否在更新的版本内
        Set<Integer> intSets = parseVersionSet(config.appVersion);
        Logger.log(TAG, "解析的版本号为：" + intSets.toString());
        // The parsed set must contain 16; for example, appVersion "10,14-17" parses to {10, 14,
        // 15, 16, 17} and passes.
        if (!intSets.contains(16)) {
            Logger.log(TAG, "当前版本不属于更新版本，不升级, 云控版本：" + config.appVersion);
            return false;
        }
        // 判断更新文本框的长度
        if (TextUtils.isEmpty(config.updateInfo) || config.updateInfo.length() <= 2) {
            Logger.log(TAG, "升级提示为空或者字符数组为空");
            return false;
        }
        // 判断包名如果为空也是不进行更新
        if (TextUtils.isEmpty(config.packageName)) {
            Logger.log(TAG, "包名为空");
            return false;
        }
        // 检测apk是否已经下载
        if (!isApkDownloaded()) {
            Logger.log(TAG, "apk尚未下载完成，不弹窗");
            return false;
        }
        // 如果非强制更新，就需要判断是否在间隔时间外
        if (!config.forceUpdate) {
            long lastUpdateTime = AppSettings.getLastPopUpdateTime();
            long needMinute = config.intervalTime;
            if (System.currentTimeMillis() - lastUpdateTime < TimeUnit.MINUTES.toMillis(needMinute)) {
                Logger.log(TAG, "非强制升级，间隔时间内不弹");
                return false;
            }
        }
        return true;
    }

    public void startDownload() {
        UpdateConfig config = getUpdateConfig();
        if (config == null) {
            return;
        }
        String url = config.jumpUrl;
        if (TextUtils.isEmpty(url)) {
            Logger.log(TAG, "下载APK地址为空");
            return;
        }
        // A task already in progress, or a verified file already on disk, means no new task is
        // created.
        if (isDownloading()) {
            Logger.log(TAG, "正在下载");
            return;
        }
        if (isApkDownloaded()) {
            Logger.log(TAG, "该apk已经下载完成");
            return;
        }
        Logger.log(TAG, "download url=" + url);
        try {
            // The target path is derived from the URL, so the same URL always maps to the same
            // file that isApkDownloaded later verifies.
            downloadTask = DownloadManager.getInstance().createPackageTask("9999", url, buildApkPath(url),
                    0L, false, new DownloadManager.TaskCallback() {
                        @Override
                        public void onStart(String key) {

                        }

                        @Override
                        public void onProgress(String key, String progress) {
                            Logger.log(TAG, "download start...");
                        }

                        @Override
                        public void onFinish(String key, String path, boolean isSuccess) {
                            Logger.log(TAG, "download finish...path=" + path);
                        }

                        @Override
                        public void onError(String key) {
                            Logger.log(TAG, "download error path=" + buildApkPath(url));
                        }
                    });
        } catch (IllegalArgumentException e) {
            downloadTask = null;
            e.printStackTrace();
        }

        if (downloadTask == null) {
            Logger.log(TAG, "download item is null...");
            return;
        }
        // While the VPN is connected, the task is created and kept but not started.
        if (!VpnManager.getInstance().isConnected()) {
            DownloadManager.getInstance().startPackageTask(downloadTask);
        } else {
            Logger.log(TAG, "Vpn connected，skip download");
        }
    }

    public UpdateConfig getUpdateConfig() {
        // Parses only when nothing is cached; an empty stored string leaves config null, and
        // callers then treat the update as unavailable.
        if (config == null) {
            String data = AppSettings.getUpdateData();
            if (!TextUtils.isEmpty(data)) {
                config = GsonUtils.getGson().fromJson(data, UpdateConfig.class);
            }
        }
        return config;
    }

    public boolean isApkDownloaded() {
        // A file that is still downloading never counts, and a file whose MD5 differs from apkMd5,
        // such as a partial download, is rejected.
        if (isDownloading()) {
            return false;
        }
        if (getUpdateConfig() == null) {
            return false;
        }
        File file = new File(getApkPath(getUpdateConfig().jumpUrl));
        if (!file.exists()) {
            return false;
        }
        if (!TextUtils.equals(FileUtil.getFileMd5(file), getUpdateConfig().apkMd5)) {
            Logger.log(TAG, "apk md5检查失败，下载不完整");
            return false;
        }
        return true;
    }

    public boolean isDownloading() {
        return downloadTask != null && downloadTask.getStatus() == 1;
    }

    /**
     * Splits on commas without trimming, and each token is either an integer or a range. A token
     * like " 16" fails both parses and is silently skipped, because its range split yields one
     * part and returns an empty set.
     */
    private Set<Integer> parseVersionSet(String data) {
        if (TextUtils.isEmpty(data)) {
            return new HashSet<>();
        }
        Set<Integer> sets = new HashSet<>();
        String[] tmpArray = data.split(",");
        for (String tmp : tmpArray) {
            try {
                sets.add(Integer.parseInt(tmp));
            } catch (NumberFormatException e) {
                try {
                    sets.addAll(parseVersionRange(tmp));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return sets;
    }

    private Set<Integer> parseVersionRange(String data) {
        String[] tmp = data.split("-");
        Set<Integer> sets = new HashSet<>();
        // Only tokens with exactly two parts are ranges, and both ends are inclusive: "14-17"
        // gives 14 to 17, a reversed "17-14" gives nothing, and a non-numeric part throws to the
        // caller.
        if (tmp.length == 2) {
            int start = Integer.parseInt(tmp[0]);
            int end = Integer.parseInt(tmp[1]);
            for (; start <= end; start++) {
                sets.add(start);
            }
        }
        return sets;
    }

    public static String buildApkPath(String jumpUrl) {
        if (TextUtils.isEmpty(jumpUrl)) {
            return "";
        }
        // The file name is the last path segment, cut after its last '='; a URL ending in
        // /get?f=v2.apk gives v2.apk. An empty URL yields an empty path.
        String fileName = jumpUrl.substring(jumpUrl.lastIndexOf("/") + 1).trim();
        int index = fileName.lastIndexOf("=");
        if (index >= 0) {
            fileName = fileName.substring(index + 1);
        }
        String updatePath = AppContext.getContext().getFilesDir().getAbsolutePath() + "/update";
        FileUtil.ensureDir(updatePath);
        return new File(updatePath, fileName).getAbsolutePath();
    }

    public String getApkPath(String jumpUrl) {
        return buildApkPath(jumpUrl);
    }

    public void installApk(Context context) {
        String apkPath = getApkPath(getUpdateConfig().jumpUrl);
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            Logger.log(TAG, "install package not exists");
            return;
        }
        AppSettings.setSelfUpdateApkPath(apkPath);
        Intent install = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an activity start the installer.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(context, "com.talrobex.gallara.fileprovider", apkFile);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(install);
    }
}
