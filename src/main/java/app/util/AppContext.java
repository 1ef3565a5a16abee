/*
 * Holds one process-wide Context stored by setContext; getters return it, its application context,
 * or it as an Activity when it is one.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

public class AppContext {
    public static Context context;

    public static void setContext(Context context) {
        AppContext.context = context;
    }

    public static Activity getActivity() {
        return context instanceof Activity ? (Activity) context : null;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if setContext was never called or was given null.
        return context.getApplicationContext();
    }
}
