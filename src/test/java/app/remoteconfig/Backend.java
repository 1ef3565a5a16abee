package app.remoteconfig;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.prefs.SharedPrefs;
import app.zenberia.AppSettings;

import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/** Test support: the stand-in backend with the app's URL settings pointed at it, and a bounded wait. */
public final class Backend {
    private Backend() {
    }

    /** Starts the server and points the module API and statistics URLs at it. */
    public static StubServer start() {
        StubServer server = StubServer.start();
        System.setProperty(AppSettings.KEY_MODULE_API_URL, server.baseUrl() + "/intf/index");
        System.setProperty(AppSettings.KEY_STATISTICS_URL, server.baseUrl() + "/collect");
        return server;
    }

    /** Prefs cached by SharedPrefs belong to the previous test's Application. */
    public static void freshPrefs() {
        SharedPrefs.prefsCache.clear();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
