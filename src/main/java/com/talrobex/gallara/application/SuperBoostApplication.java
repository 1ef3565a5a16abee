package com.talrobex.gallara.application;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import app.lifecycle.ActivityTracker;
import app.util.AppContext;

/**
 * The app's Application: start-up that every process needs, and the SDK start-up that waits
 * for the user's agreement (SplashActivity runs it on first accept; onCreate on later starts).
 */
public class SuperBoostApplication extends Application {

    private static SuperBoostApplication instance;

    /** The boost line in use: group name and region. */
    public Pair<String, String> pair;

    public static SuperBoostApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.setContext(this);
        registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    /** The third-party SDKs, started once the agreement is accepted. */
    public static void initThirdPartySdks() {
    }

    /** The app's own services that wait for the agreement. */
    public static void initAgreedServices() {
    }

    /** Work that may wait until the app is up. */
    public static void initDelayedTasks() {
    }
}
