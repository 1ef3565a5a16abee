/*
 * Turns throwables into a log line and a "crash" statistics event. uncaughtException fills in the
 * host's package, version code and ABI width, and reports with CODE_FATAL. Other callers use
 * report directly with their own code and app details. The singleton is created lazily with
 * double-checked locking, and installing it as a thread's handler is left to callers.
 */
package app.util2.crash;

import android.content.Context;

import app.log.Logger;
import app.report2.StatisticsReporter;
import app.util.AppContext;
import app.util.AppUtils;
import app.virtual.engine.model.abi.AbiUtils;

/**
 * Reports crashes and engine errors as "crash" statistics: the code (20000 fatal, 10000
 * non-fatal), the package and version it happened in, the ABI width and the exception.
 */
public class CrashReporter implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashReporter";
    public static final int CODE_FATAL = 20000;

    /**
     * The field is volatile so that, under double-checked locking, no thread sees a partly
     * constructed instance.
     */
    private static volatile CrashReporter instance;

    public static CrashReporter getInstance() {
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }
        return instance;
    }

    /** A crash of the host itself: reported as fatal under the host's package and version. */
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Context ctx = AppContext.getContext();
        // Without a context the package is null, and report writes it as the text "null".
        String pkg = ctx != null ? ctx.getPackageName() : null;
        report(e, CODE_FATAL, pkg, String.valueOf(AppUtils.getVersionCode()), AbiUtils.is64Bit() ? "64" : "32");
    }

    public void report(Throwable e, int code, String packageName, String version, String abi) {
        // A null throwable is dropped: nothing is logged and nothing is sent.
        if (e == null) {
            return;
        }
        Logger.error(TAG, "crash " + code + " in " + packageName + " " + version + " (" + abi + "-bit)", e);
        // Fields are sent in a fixed order: package, version, ABI and describe(e). String.valueOf
        // turns any null into "null".
        StatisticsReporter.getInstance().sendStatisticWithArray("crash", String.valueOf(code),
                new String[]{String.valueOf(packageName), String.valueOf(version), String.valueOf(abi), describe(e)}, false);
    }

    /** The exception's class and message, and where it was thrown. */
    static String describe(Throwable e) {
        // For example, an IllegalStateException("x") thrown in Foo.bar gives
        // "java.lang.IllegalStateException: x at Foo.bar(Foo.java:12)". Only the top frame is
        // kept, and causes are left out.
        StringBuilder sb = new StringBuilder(e.toString());
        StackTraceElement[] trace = e.getStackTrace();
        if (trace != null && trace.length > 0) {
            sb.append(" at ").append(trace[0]);
        }
        return sb.toString();
    }
}
