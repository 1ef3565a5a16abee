/*
 * Downloads one DownloadItem over HTTP into a ".tmp" file beside the target, resuming from the
 * temp file's length with a Range header, then moves the finished file to the target path. start()
 * runs the whole transfer on the calling thread through a blocking OkHttp call and reports
 * onStart, onProgress, onDone and onError to each registered listener. Volatile flags let another
 * thread ask for a stop, which the read loop checks after each chunk. start() clears the flags on
 * each of its exits so the same task can be started again.
 */
package app.download2;

import android.text.TextUtils;
import android.util.Log;

import app.log.Logger;
import app.util2.FileUtil;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import okio.BufferedSink;
import okio.Okio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlashGetTask {
    public static final String LOG_TAG = "FlashGet";
    /**
     * 16 KiB, so each read moves at most 16,384 bytes.
     */
    public static final int BUFFER_SIZE = 1024 * 16;
    public static final String CONTENT_LENGTH_HEADER = "Content-Length";
    /**
     * Used as a guessed remainder when the length is unknown: with 10,240 bytes done, progress
     * shows 10240 * 100 / 15360, about 66.7%.
     */
    public static final long DEFAULT_LENGTH = 5 * 1024;
    /**
     * One client shared by every task.
     */
    public static OkHttpClient httpClient = new OkHttpClient();
    public final DownloadItem item;
    public final String tempPath;
    /**
     * Only logs; as the first list entry it gets each event before listeners added later.
     */
    public DownloadListener defaultListener = new DownloadListener() {
        @Override
        public void onStart() {
            Logger.debug(LOG_TAG, "onStart() called " + item.taskId);
        }

        @Override
        public void onProgress(float progress) {
        }

        @Override
        public void onDone() {
            Logger.debug(LOG_TAG, "onDone() called " + item.taskId);
        }

        @Override
        public void onError(Throwable e) {
            Logger.debug(LOG_TAG, "onError() called with: e = [" + Log.getStackTraceString(e) + "]" + item.taskId);
        }
    };
    /**
     * Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added from another thread
     * during a download do not disturb the loops in start().
     */
    public CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>(Arrays.asList(defaultListener));


    /**
     * Read only inside the read loop, so a stop asked for while the request is still waiting takes
     * effect once the first chunk has been written.
     */
    public volatile boolean cancelRequested = false;
    public volatile boolean deleteOnAbort = false;
    /**
     * Set only by start() and cleared by resetFlags; resumeOrAbort uses it to choose between
     * stopping and starting.
     */
    public volatile boolean running = false;
    public volatile boolean cellularWarning=false;

    public FlashGetTask(DownloadItem item) {
        this.item = item;
        tempPath = tempPathOf(item.filePath);
    }

    public void stopOnCellular() {
        this.cancelRequested = true;
        // Makes the loop report CellularWarningException, which takes precedence over
        // deleteOnAbort.
        cellularWarning = true;
    }

    /**
     * When idle this calls start() directly, so the caller's thread blocks for the whole download.
     */
    public void resumeOrAbort() {
        if (running) {
            Logger.info("aborting!");
            requestStop();
        } else {
            Logger.info("resume");
            start();
        }
    }

    public boolean addListener(DownloadListener listener) {
        // CopyOnWriteArrayList.add always appends, so a listener added twice gets every event
        // twice.
        return listeners.add(listener);
    }

    public void requestStop() {
        cancelRequested = true;
    }

    public boolean hasListener(DownloadListener listener) {
        return listeners.contains(listener);
    }

    public void cancelAndDelete() {
        // Written before cancelRequested, so a loop that sees the stop also sees the delete
        // request.
        deleteOnAbort = true;
        requestStop();
    }

    public void start() {
        running = true;
        File destFile = new File(item.filePath);
        File tempDest = new File(tempPath);
        //目标文件存在，临时文件已经删除
        if (destFile.exists() && (!tempDest.exists() || (destFile.length() == tempDest.length()))) {
            // An existing target counts as done: listeners get onDone without onStart.
            notifyDone();
            // A temp file of the same length as the target also counts as done here, and it is
            // left on disk.
            resetFlags();
            return;
        }
        // The resume offset: the number of bytes already in the temp file, or 0 for a fresh file.
        long previousTotal = 0;
        if (tempDest.exists()) {
            // File exists, can continue
            previousTotal = tempDest.length();
        } else {
            // Create new file
            FileUtil.ensureDir(tempDest.getParent());
            try {
                // A false result is only logged; only an IOException stops the start.
                boolean created = tempDest.createNewFile();
                Logger.debug(LOG_TAG, "created:  dest  :: " + created + "  " + tempDest);
            } catch (IOException e) {
                // Listeners get onError without an earlier onStart.
                for (DownloadListener listener : listeners) {
                    listener.onError(e);
                }
                resetFlags();
                return;
            }
        }

        for (DownloadListener listener : listeners) {
            listener.onStart();
        }

        for (DownloadListener listener : listeners) {
            listener.onProgress(0);
        }
        //断点续发
        String range = String.format("bytes=%s-", previousTotal);
        try {
            // Declared outside the inner try so the catch block can close whichever stream was
            // opened.
            InputStream inputStream = null;
            BufferedSink bufferedSink = null;
            try {
                // The header bytes=N- asks for everything from offset N on; with N = 0 it asks for
                // the whole file.
                Request request = new Request.Builder()
                        .url(item.url)
                        .get()
                        .header("Range", range)
                        .build();
                Response response = httpClient.newCall(request).execute();
                int statusCode = response.code();
                // An absent header gives "", which later selects the guessed length.
                String contentLengthStr = response.header(CONTENT_LENGTH_HEADER, "");
                Logger.debug(LOG_TAG, "status code : " + statusCode + " totalLength:" + contentLengthStr + " len:" + previousTotal);

                //断点续传请求失败
                if(statusCode>=400){
                    // The response is closed before either the second request or the throw.
                    response.close();
                    // A 416 with local bytes may mean the temp file already holds the whole file,
                    // so a request without Range fetches the full length for comparison.
                    if(statusCode == 416&&previousTotal>0){
                        //检查本地文件是否是完整的
                        Request request2 = new Request.Builder()
                                .url(item.url)
                                .get()
                                .build();
                        Response response2 = httpClient.newCall(request2).execute();
                        contentLengthStr = response2.header(CONTENT_LENGTH_HEADER, "");
                        response2.close();
                        Logger.debug(LOG_TAG, "416 retry status code : " +  " totalLength:" + contentLengthStr + " len:" + previousTotal);

                        // An empty or non-numeric length makes Integer.valueOf throw, which the
                        // catch below reports as an error; with 2048 local bytes and a full length
                        // of "2048" the temp file is moved and onDone is sent.
                        if(previousTotal==Integer.valueOf(contentLengthStr)){
                            // 已经完成下载
                            renameTempFile(destFile, tempDest);
                            notifyDone();
                            resetFlags();
                            return;
                        }
                        // Reaches listeners through the catch below as a RuntimeException with an
                        // empty message.
                        throw new RuntimeException("");

                    }else{
                        // Every other status of 400 or above fails the same way.
                        throw new RuntimeException("");
                    }
                }
                // A server without range support answers 200 with the whole file: it is written anew.
                if (statusCode == 200) {
                    previousTotal = 0;
                }
                // Content-Length of a ranged reply counts only the remaining bytes, so the offset
                // is added: 1000 bytes done and a length of 4000 give 5000, and progress starts at
                // 20%. A length too large for an int makes parseInt throw into the catch.
                int contentLength = 0;
                if (!TextUtils.isEmpty(contentLengthStr)) {
                    contentLength = Integer.parseInt(contentLengthStr);
                    if(contentLength!=0){
                        contentLength +=previousTotal;
                    }
                }
                for (DownloadListener listener : listeners) {
                    listener.onProgress(previousTotal * 100f / (contentLength == 0 ? (previousTotal + DEFAULT_LENGTH) : contentLength));
                }

                //开始下载

                inputStream = response.body().byteStream();
                // Appends when resuming; otherwise the sink writes from the start of the file,
                // which after a 200 reply replaces any earlier content.
                bufferedSink = Okio.buffer(previousTotal > 0 ? Okio.appendingSink(tempDest) : Okio.sink(tempDest));
                byte[] data = new byte[BUFFER_SIZE];

                while (true) {
                    int readLen = inputStream.read(data);
                    if (readLen == -1) {
                        break;
                    }
                    // A temp file removed by other code during the download ends it through the
                    // catch with onError.
                    if(!tempDest.exists()){
                        throw new RuntimeException("");
                    }
                    bufferedSink.write(data, 0, readLen);
                    previousTotal += readLen;
                    for (DownloadListener listener : listeners) {
                        listener.onProgress(previousTotal * 100f / (contentLength == 0 ? (previousTotal + DEFAULT_LENGTH) : contentLength));
                    }

                    // Checked once per chunk, after the chunk is written and progress is sent.
                    if (cancelRequested) {
                        // With several flags set, cellular wins over delete, and delete over a
                        // plain user abort.
                        RuntimeException exception = cellularWarning ? new CellularWarningException("warning use cellular download ") :
                                deleteOnAbort ? new FileRemovedException("download file was removed") :
                                        new UserAbortException("download was aborted by user");

                        // the request was stopped
                        for (DownloadListener listener : listeners) {
                            listener.onError(exception);
                        }

                        // No onDone is sent; unless deleteOnAbort is set, the partial temp file
                        // stays, so a later start() resumes from it. The return still runs the
                        // outer finally.
                        try {
                            inputStream.close();
                            bufferedSink.flush();
                            bufferedSink.close();
                            if (deleteOnAbort) {
                                FileUtil.deleteFile(tempDest);
                            }
                        } catch (Throwable ignored) {
                            Logger.error(LOG_TAG, ignored);
                        }
                        return;
                    }
                }
                // Closing flushes every byte to the temp file before it is moved.
                inputStream.close();
                bufferedSink.flush();
                bufferedSink.close();

                // An IOException from the move goes to the catch and becomes onError.
                renameTempFile(destFile, tempDest);
                notifyDone();
            } catch (Exception e) {
                // A failed read or a removed temp file leaves the loop here: the streams close too.
                FileUtil.closeQuietly(inputStream);
                FileUtil.closeQuietly(bufferedSink);
                for (DownloadListener listener : listeners) {
                    listener.onError(e);
                }
            }
        } finally {
            // Runs on each exit of the try, including the cancel return and after onError, so
            // running is false again.
            resetFlags();
        }
    }

    private void renameTempFile(File destFile, File tempDest) throws IOException {
        // The delete's result is not checked.
        FileUtil.moveFile(tempDest,destFile);
        tempDest.delete();
    }

    private void notifyDone() {
        for (DownloadListener listener : listeners) {
            listener.onDone();
        }
    }

    /**
     * Clearing running lets resumeOrAbort start the task again.
     */
    private void resetFlags() {
        cancelRequested = false;
        deleteOnAbort = false;
        cellularWarning = false;
        running = false;
    }

    /**
     * "/a/b.apk" gives "/a/b.apk.tmp".
     */
    public static String tempPathOf(String dest) {
        return dest + ".tmp";
    }

    /**
     * start() calls each method on its own thread, once per listener in list order.
     */
    public interface DownloadListener {
        void onStart();

        void onProgress(float percent);

        void onDone();

        void onError(Throwable e);
    }

    /**
     * Passed to onError when a plain stop ends the read loop.
     */
    public static class UserAbortException extends RuntimeException {

        public UserAbortException(String message) {
            super(message);
        }
    }

    /**
     * Passed to onError when stopOnCellular ended the read loop.
     */
    public static class CellularWarningException extends RuntimeException{
        public CellularWarningException(String message){
            super(message);
        }
    }
    /**
     * Passed to onError when cancelAndDelete ended the read loop; the temp file is deleted after
     * the listeners are told.
     */
    public static class FileRemovedException extends RuntimeException {

        public FileRemovedException(String message) {
            super(message);
        }
    }
}
