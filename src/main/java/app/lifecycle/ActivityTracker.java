/*
 * Lifecycle callback that keeps ActivityStack in step with the app's activities: each created
 * activity is registered and each destroyed one unregistered, and both events are logged. Resume
 * and pause are forwarded to ToutiaoReporter, and the other callbacks do nothing.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.log.Logger;
import app.util2.ToutiaoReporter;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * ActivityStack also uses this tag for its finish logs.
     */
    public static final String TAG = "ActivityLifecycle";

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.info(TAG, "onActivityCreated " + activity);
        ActivityStack.registerActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        ToutiaoReporter.onActivityResume(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ToutiaoReporter.onActivityPause(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityStack.unregisterActivity(activity);
        Logger.warn(TAG, "onActivityDestroyed " + activity);
    }
}
