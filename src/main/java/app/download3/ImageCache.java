/*
 * Maps image URLs, md5 strings or base names to file paths inside one image cache directory. The
 * directory is chosen once by getDefaultDir and kept in the static cacheDir; after that it is only
 * checked for null. URL-based paths use the MD5 of the URL as the file name, so the same URL
 * always maps to the same file. DownloadManager.createImageTask uses getImagePathForUrl for its
 * default target.
 */
package app.download3;

import android.text.TextUtils;

import app.storage.SdCardUtils;
import app.util.CryptoUtils;
import app.util2.FileUtil;
import app.util2.StoragePaths;
import app.util2.StorageUtils;

import com.talrobex.gallara.application.SuperBoostApplication;

import java.io.File;

public class ImageCache {

    public static String cacheDir;

    public static String getDefaultDir() {
        String dirPath;
        // The external folder is used only when a card is available and appDataDir reports free
        // space; otherwise the internal "image" folder is used.
        if (SdCardUtils.isAvailable() && StorageUtils.getAvailableSize(StoragePaths.appDataDir) > 0) {
            dirPath = StoragePaths.appDataDir + "/image";
        } else {
            dirPath = new File(SuperBoostApplication.getInstance().getFilesDir(), "image").getAbsolutePath();
        }
        File targetDirFile = new File(dirPath);
        // A plain file that sits at the directory path is deleted first, so the directory can then
        // be set up there.
        if (targetDirFile.isFile()) {
            FileUtil.deleteFile(targetDirFile);
        }
        FileUtil.ensureDir(dirPath);
        return dirPath;
    }

    public static String getImagePath(String md5) {
        if (TextUtils.isEmpty(md5)) {
            return "";
        }

        if (cacheDir == null) {
            cacheDir = getDefaultDir();
        }

        File imageFile = new File(cacheDir, md5);
        return imageFile.getAbsolutePath();
    }

    public static String getImagePathForUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // Hashing gives a fixed-length name with no path separators, whatever characters the URL
        // contains.
        String fileName = CryptoUtils.md5(url);
        if (cacheDir == null) {
            cacheDir = getDefaultDir();
        }

        File imageFile = new File(cacheDir, fileName);
        return imageFile.getAbsolutePath();
    }

    public static String getJpgPath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        if (cacheDir == null) {
            cacheDir = getDefaultDir();
        }

        File imageFile = new File(cacheDir, fileName + ".jpg");
        return imageFile.getAbsolutePath();
    }

}
