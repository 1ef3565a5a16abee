/*
 * Posts work to the main thread through one shared Handler or runs it on one shared cached thread
 * pool; most public methods are aliases of these two paths.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    /**
     * Built on the main Looper, so runnables run on the UI thread even when posted from a
     * background thread; posting from the main thread still queues the runnable instead of running
     * it at once.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * A cached pool makes new threads as needed and reuses idle ones, so background tasks do not
     * wait for one another.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static void runOnMainThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static void post(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static void runDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        // Removes only pending posts of this exact Runnable instance; one that is already running
        // is not stopped.
        MAIN_HANDLER.removeCallbacks(runnable);
    }

    public static void removeCallback(Runnable runnable) {
        removeCallbacks(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void execute(Runnable runnable) {
        runInBackground(runnable);
    }

    public static void submit(Runnable runnable) {
        runInBackground(runnable);
    }
}
