/*
 * Describes one download: a task id, a source url, a destination path, whether cellular data is
 * allowed and a callback, plus status, progress and finished fields that stay public and mutable
 * for other code to update. The constructor refuses the item unless all three strings are
 * non-empty and the url parses. The nested subclasses add only a version code or an md5 value.
 */
package app.download2;

import android.text.TextUtils;

import app.download3.DownloadManager;

import okhttp3.HttpUrl;

public class DownloadItem {
    public String taskId = "";
    public String url = "";
    public String filePath = "";
    public int status = 0;
    public float progress = 0;
    public boolean finished = false;
    public boolean allowCellular = false;

    public DownloadManager.TaskCallback listener;

    /**
     * The field defaults of "" are replaced here; if a check fails the constructor throws before
     * any field is set.
     */
    public DownloadItem(String taskId, String url, String filePath, boolean allowCellular, DownloadManager.TaskCallback listener) {
        // TextUtils.isEmpty is true for both null and "", so either value throws.
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("DownloadItem id/url/filePath is empty.");
        }

        // A null result from HttpUrl.parse for this url also rejects the item.
        if(HttpUrl.parse(url) == null) {
            throw new IllegalArgumentException("DownloadItem unexpected url: " + url);
        }

        this.taskId = taskId;
        this.filePath = filePath;
        this.url = url;
        this.listener = listener;
        this.allowCellular = allowCellular;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "DownloadItem{" +
                "id='" + taskId + '\'' +
                ", url='" + url + '\'' +
                ", filePath='" + filePath + '\'' +
                ", status=" + status +
                ", progress=" + progress +
                '}';
    }

    public static class SizedDownloadItem extends DownloadItem {
        /**
         * Stored as given; nothing here compares it with the downloaded file.
         */
        public long versionCode;

        public SizedDownloadItem(String id, String url, String filePath, boolean allowCellular, long versionCode, DownloadManager.TaskCallback listener) {
            super(id, url, filePath, allowCellular, listener);
            this.versionCode = versionCode;
        }
    }

    public static class TextDownloadItem extends DownloadItem {
        /**
         * Stored as given; the constructor does not check it, so it may be null or empty.
         */
        public String md5;
        public TextDownloadItem(String id, String url, String filePath, boolean allowCellular, String md5, DownloadManager.TaskCallback listener) {
            super(id, url, filePath, allowCellular, listener);
            this.md5 = md5;
        }
    }

    public static class TagDownloadItem extends DownloadItem {

        public String md5;

        public TagDownloadItem(String id, String url, String filePath, boolean allowCellular, String md5, DownloadManager.TaskCallback listener) {
            super(id, url, filePath, allowCellular, listener);
            this.md5 = md5;
        }
    }
}
