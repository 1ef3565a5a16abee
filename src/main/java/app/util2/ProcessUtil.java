/*
 * Tells which of the app's processes the code is running in. The process name is looked up once
 * and cached in a static field: first by finding this pid among the running processes, then from
 * the application's process name as a fallback. The three checks compare that name with the
 * package name or the ":service" suffix.
 */
package app.util2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import app.util.AppContext;

public class ProcessUtil {

    public static final String SERVICE_PROCESS_SUFFIX = ":service";

    /**
     * Cached for the life of the process. The field is not synchronized, so concurrent first calls
     * may each compute the same value.
     */
    private static String processName;

    public static String getCurrentProcessName() {
        if (processName == null) {
            Context context = AppContext.getContext();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningAppProcesses can return null, which skips the pid lookup and leads to the
            // fallback below.
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        processName = info.processName;
                    }
                }
            }
            if (processName == null) {
                // The fallback is the process name in the application's ApplicationInfo.
                processName = context.getApplicationInfo().processName;
            }
        }
        return processName;
    }

    public static boolean isMainProcess() {
        // The main process is the one whose name equals the package name.
        return AppContext.getContext().getPackageName().equals(getCurrentProcessName());
    }

    public static boolean isServiceProcess() {
        return getCurrentProcessName().endsWith(SERVICE_PROCESS_SUFFIX);
    }

    /** A process of a cloned app: neither the main nor the service process. */
    public static boolean isSubProcess() {
        return !isMainProcess() && !isServiceProcess();
    }
}
