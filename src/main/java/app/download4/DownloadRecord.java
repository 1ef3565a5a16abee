/*
 * Holds one download task's persisted state: its engine task id, the app package, name, url,
 * target path, status and byte counts. DownloadManager fills one per TaskProgress through the
 * setters, and DownloadRecordStore stores it, matching rows by taskId.
 */
package app.download4;

public class DownloadRecord {
    /**
     * Row id. Records built by DownloadManager leave it null, and updates find the stored row by
     * taskId rather than by this id.
     */
    public Long id;
    public int taskId;
    public String packageName;
    public String taskName;
    /**
     * soFar and total are byte counts, taken from the progress callback's arguments or the task's
     * large-file counters.
     */
    public long soFar;
    /**
     * A FileDownloadStatus value as reported by the task. queryStatus falls back to it when the
     * engine has no status for the url and path.
     */
    public int status;
    public long total;
    /**
     * deleteGroup and deleteRecords both use targetFilePath, not taskName, as the path on disk.
     */
    public String targetFilePath;
    public String url;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getStatus() {
        return status;
    }

    public String getTargetFilePath() {
        return targetFilePath;
    }

    public String getTaskName() {
        return taskName;
    }

    public long getTotal() {
        return total;
    }

    public String getUrl() {
        return url;
    }

    public DownloadRecord(Long id, int taskId, String packageName, String taskName, long soFar, int status, long total, String targetFilePath, String url) {
        this.id = id;
        this.taskId = taskId;
        this.packageName = packageName;
        this.taskName = taskName;
        this.soFar = soFar;
        this.status = status;
        this.total = total;
        this.targetFilePath = targetFilePath;
        this.url = url;
    }

    public DownloadRecord() {
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getSoFar() {
        return soFar;
    }

    public void setTargetFilePath(String targetFilePath) {
        this.targetFilePath = targetFilePath;
    }

    public void setSoFar(long soFar) {
        this.soFar = soFar;
    }
}
