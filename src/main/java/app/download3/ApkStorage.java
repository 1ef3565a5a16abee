/*
 * Builds absolute file paths for downloaded files and keeps the base directories in static fields.
 * getDownloadDir picks external storage or the app's internal files area, and the path helpers use
 * its result. The helpers cache it in downloadDir and work it out again when the field is null or
 * the directory has gone. File names come from a URL by taking the text after the last "/" and
 * then after the last "=". getDownloadPath and getObbPath also create the file when it is missing;
 * the other helpers only build a path.
 */
package app.download3;

import android.text.TextUtils;

import app.storage.SdCardUtils;
import app.util2.FileUtil;
import app.util2.StoragePaths;
import app.util2.StorageUtils;

import com.talrobex.gallara.application.SuperBoostApplication;

import java.io.File;

/**
 * apk存储目录
 */
public class ApkStorage {
    // apk文件存储目录
    public static String downloadDir;
    // 应用更新资源存储目录
    public static String updateDir;
    /**
     * getObbPath joins these two segments under StoragePaths.sdcardRoot, giving
     * sdcardRoot/Android/obb/fileName.
     */
    public static String androidDir = "Android";
    public static String obbDir = "obb";

    // sd卡可用且有剩余空间时使用sd卡目录，否则使用应用内部目录
    public static String getDownloadDir() {
        String dirPath;
        // Both checks must pass. If the card reports zero free bytes, files fall back to the
        // internal "apk_downloaded" folder, even when a card is mounted.
        if (SdCardUtils.isAvailable() && StorageUtils.getAvailableSize(StoragePaths.sdcardRoot) > 0) {
            dirPath = StoragePaths.apkDownloadDir;
        } else {
            dirPath = new File(SuperBoostApplication.getInstance().getFilesDir(), "apk_downloaded")
                    .getAbsolutePath();
        }
        File targetDirFile = new File(dirPath);
        if (targetDirFile.isFile()) {
            // 目录路径被文件占用时先删除该文件
            FileUtil.deleteFile(targetDirFile);
        }
        FileUtil.ensureDir(dirPath);
        return dirPath;
    }

    /**
     * 获取文件在下载目录中保存的路径
     */
    public static String getDownloadPath(String fileName) {
        // The cached directory is worked out again if it was deleted after it was cached, so a
        // path is never built under a folder that is known to be missing.
        if (downloadDir == null || !new File(downloadDir).exists()) {
            downloadDir = getDownloadDir();
        }
        File downloadedFile = new File(downloadDir, fileName);
        // The file is created empty when missing, so callers always get a path that exists.
        if (!downloadedFile.exists()) {
            FileUtil.createFile(downloadedFile);
        }
        return downloadedFile.getAbsolutePath();
    }

    /**
     * Unlike the download helpers, this has no fallback: the path is always under sdcardRoot,
     * whatever the card's state.
     */
    public static String getObbPath(String fileName) {
        String obbStorage = StoragePaths.sdcardRoot + File.separator + androidDir
                + File.separator + obbDir + File.separator;
        String obbPath = obbStorage + fileName;
        File obbFile = new File(obbPath);
        if (!obbFile.exists()) {
            FileUtil.createFile(obbFile);
        }
        return obbPath;
    }

    public static String getFilePathForUrl(String url) {
        String fileName = getFileName(url);
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        if (downloadDir == null || !new File(downloadDir).exists()) {
            downloadDir = getDownloadDir();
        }

        return new File(downloadDir, fileName).getAbsolutePath();
    }

    public static String getApkPath(String md5) {
        if (TextUtils.isEmpty(md5)) {
            return "";
        }

        // Only null is checked here, so once cached the directory is not looked at again. No file
        // is created either; the path is downloadDir/<md5>.apk.
        if (downloadDir == null) {
            downloadDir = getDownloadDir();
        }
        File apkFile = new File(downloadDir, md5 + ".apk");
        return apkFile.getAbsolutePath();
    }


    /**
     * 获取更新目录中的文件路径
     */
    public static String getUpdatePath(String urlPath) {
        if (TextUtils.isEmpty(urlPath)) {
            return "";
        }

        // 获取下载文件名
        String fileName = urlPath.substring(urlPath.lastIndexOf("/") + 1).trim();
        int filePostion = fileName.lastIndexOf("=");
        if (filePostion >= 0) {
            fileName = fileName.substring(filePostion + 1);
        }

        if (downloadDir == null || !new File(downloadDir).exists()) {
            downloadDir = getDownloadDir();
        }

        // The update folder lives inside the download folder. It is made again when missing, so it
        // follows any change to downloadDir.
        if (updateDir == null || !new File(updateDir).exists()) {
            updateDir = new File(downloadDir, "update").getAbsolutePath();
            FileUtil.ensureDir(updateDir);
        }
        return new File(updateDir, fileName).getAbsolutePath();
    }

    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // 获取下载文件名
        String fileName = url.substring(url.lastIndexOf("/") + 1).trim();
        int filePostion = fileName.lastIndexOf("=");
        if (filePostion >= 0) {
            fileName = fileName.substring(filePostion + 1);
        }
        return fileName;
    }

    public static String getFilePathInDir(String url, String subDir) {
        if (TextUtils.isEmpty(subDir)) {
            return getFilePathForUrl(url);
        }

        String fileName = getFileName(url);

        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        if (downloadDir == null || !new File(downloadDir).exists()) {
            downloadDir = getDownloadDir();
        }

        // The sub-directory is only joined into the path and is not created here, so the caller's
        // download step must be able to write into it.
        File subDirPath = new File(downloadDir, subDir);
        return new File(subDirPath.getAbsolutePath(), fileName).getAbsolutePath();

    }

}
