/*
 * Runs start-up in every process of the app, in two stages. The first stage always runs: it sets
 * up the context holders, activity tracking, the database, the download service, the VPN receiver
 * and the virtual engine, and in the main process it preloads the grid. The second stage runs only
 * when AppSettings shows the agreement was already accepted: crash handling, SDKs, ads, reports
 * and keep-alive. The static init methods are public so the splash screen can run the same steps
 * on the first accept.
 */
package com.talrobex.gallara.application;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import app.ads.AdManager;
import app.daemon.KeepAliveHelper;
import app.download4.DownloadManager;
import app.lifecycle.ActivityTracker;
import app.plugin.callback.VpnManager;
import app.plugin.launch.VirtualAppManager;
import app.report.ReportManager;
import app.util.AppContext;
import app.util2.ProcessUtil;
import app.util2.ToutiaoReporter;
import app.zenberia.AppPackageManager;
import app.zenberia.AppSettings;

import com.talrobex.gallara.service.SuperBoostService;

import gallara.database.DatabaseManager;

/**
 * The app's Application: start-up that every process needs, and the SDK start-up that waits
 * for the user's agreement (SplashActivity runs it on first accept; onCreate on later starts).
 */
public class SuperBoostApplication extends Application {

    /**
     * Set in onCreate and null before that, so getInstance and getContext return null if called
     * earlier.
     */
    private static SuperBoostApplication instance;

    /** The boost line in use: group name and region. */
    public Pair<String, String> currentRoute;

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
        // ProcessUtil.isMainProcess below reads AppContext, so the context must be set before it
        // is called.
        AppContext.setContext(this);
        registerActivityLifecycleCallbacks(new ActivityTracker());
        DatabaseManager.init(this);
        DownloadManager.getInstance().getService().init(this);
        VpnManager.getInstance().registerReceiver(this);
        // The virtual engine and the home grid's load.
        VirtualAppManager.getInstance().init(this);
        // Only the main process preloads the grid. The service process and any other process skip
        // it.
        if (ProcessUtil.isMainProcess()) {
            AppPackageManager.getInstance().preloadLaunchApps();
        }
        // On a start after the agreement was accepted, the deferred stage runs right away.
        if (AppSettings.getShowAppAcceptDialog()) {
            // Later starts: what Splash starts on first accept, the engine's crash handling (with
            // its package broadcasts) and the ad SDKs (its splash ad needs them).
            VirtualAppManager.getInstance().setUpCrashHandling();
            initThirdPartySdks();
            AdManager.getInstance().init(this);
            initAgreedServices();
            initDelayedTasks();
            if (ProcessUtil.isMainProcess()) {
                AppPackageManager.getInstance().preloadAllInstalledApps();
            }
            // Every process except the service process starts the service and passes its own
            // process name.
            if (!ProcessUtil.isServiceProcess()) {
                SuperBoostService.startFromWake(this, ProcessUtil.getCurrentProcessName());
            }
        }
    }

    /** The third-party SDKs, started once the agreement is accepted. */
    public static void initThirdPartySdks() {
        // getContext returns the instance set in onCreate, so these static steps only work after
        // onCreate has run.
        ToutiaoReporter.init(getContext());
    }

    /** The app's own services that wait for the agreement. */
    public static void initAgreedServices() {
        ReportManager.getInstance().start();
    }

    /** Work that may wait until the app is up. */
    public static void initDelayedTasks() {
        // Keep-alive: the daemon account's periodic sync and the relive jobs wake SuperBoostService.
        KeepAliveHelper.registerSyncAccount(getContext());
        KeepAliveHelper.setReliveEnabled(true, getContext());
    }
}
