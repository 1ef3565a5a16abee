/*
 * Declares what DownloadManager needs from a download engine: starting and pausing whole groups,
 * per-task status, byte and delete calls, setup, and the GroupListener that receives callbacks.
 * FileDownloadEngine is the implementation DownloadManager creates.
 */
package app.download4;

import android.app.Application;

public interface FileDownloadService {

    String TAG = "FileDownload";

    void startGroup(DownloadGroup data);

    void pauseGroup(DownloadGroup data);

    /**
     * FileDownloadEngine implements this by calling startGroup, so it behaves like the default
     * aliases below.
     */
    void download(DownloadGroup data);

    void pause(int taskId);

    void unbind();

    void deleteTask(int taskId, String path);

    void init(Application application);

    void setListener(DownloadGroup.GroupListener listener);

    int getStatus(String url, String targetPath);

    long getSoFar(int taskId);

    int getStatus(int taskId, String path);

    long getTotal(int taskId);

    boolean isRunning();

    /** Pauses every download of the engine and drops its foreground notification. */
    void pauseAll();

    // The callers' names for the same operations.
    default void startDownload(DownloadGroup data) {
        startGroup(data);
    }

    default void enqueueGroup(DownloadGroup data) {
        startGroup(data);
    }

    default void pause(DownloadGroup data) {
        pauseGroup(data);
    }
}
