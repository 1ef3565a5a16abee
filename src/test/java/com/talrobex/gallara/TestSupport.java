/*
 * Holds the shared StubServer and the static helpers the app's tests build on. The server is
 * started once per test class and its base URL is written into system properties named by
 * AppSettings keys. Each test then begins with reset, which clears caches and singletons that
 * outlive Robolectric's per-test Applications. The remaining helpers shape the device (installed
 * apps, the active network, the download service binding), log a user in through the app's own
 * request path, and poll the main looper with await until a background result appears.
 */
package com.talrobex.gallara;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.account.AccountRequests;
import app.account.PayManager;
import app.prefs.SharedPrefs;
import app.ui.widget.VipManager;
import app.util2.ToastUtils;
import app.zenberia.AppSettings;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService;
import com.talrobex.gallara.network.model.SliderAuthCodeResponse;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.StubServer;

/**
 * Support for the app's Robolectric tests. A class that extends it has the stand-in backend for
 * its tests, with the app's URL settings pointed at it, and a {@link #reset()} before each test;
 * the static helpers serve any test.
 */
public abstract class TestSupport {
    /**
     * Static and shared by every test in a class; login reads from it the code it issued.
     */
    protected static StubServer server;

    /** Before the Application starts, so its own start-up already talks to the server. */
    @BeforeClass
    public static void startServer() {
        server = start();
    }

    @AfterClass
    public static void stopServer() {
        // Runs once, after the last test of the class.
        server.stop();
    }

    @Before
    public void resetState() {
        reset();
    }

    /** Starts the server and points the module API and statistics URLs at it. */
    public static StubServer start() {
        StubServer s = StubServer.start();
        // Written as system properties under AppSettings' key names; the module API lives under
        // /intf/index and statistics under /collect on the same server.
        System.setProperty(AppSettings.KEY_MODULE_API_URL, s.baseUrl() + "/intf/index");
        System.setProperty(AppSettings.KEY_STATISTICS_URL, s.baseUrl() + "/collect");
        return s;
    }

    /** Singletons and caches outlive one test's Application: drops the prefs cache, the toast and the session's singletons. */
    public static void reset() {
        SharedPrefs.prefsCache.clear();
        ToastUtils.toast = null;
        // The timer is cancelled before the instance is dropped, since once the field is null
        // nothing can reach the timer any more.
        if (VipManager.instance != null && VipManager.instance.timer != null) {
            VipManager.instance.timer.cancel();
        }
        clearInstances(PayManager.class, VipManager.class);
    }

    /** Sets each class's static {@code instance} (private ones too) to null. */
    public static void clearInstances(Class<?>... singletons) {
        try {
            for (Class<?> c : singletons) {
                // The field must be declared by that very class; if it is missing, the test fails
                // with an AssertionError.
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, its clock moving on, until the condition holds (30 s real time at most). */
    public static void await(BooleanSupplier condition) {
        // The deadline is in wall-clock time, not looper time: 30 s of real waiting.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            // The check comes first, so a condition that already holds returns at once without
            // moving the looper.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Background work posts its answers, FileDownloader some of them delayed.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                // The real sleep gives background threads time to do their work and post back.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs the phone in through the app's requests, with the code the server "sent". */
    public static void login(String phone) {
        // The slider session and sign values that the code request carries.
        SliderAuthCodeResponse slider = new SliderAuthCodeResponse();
        slider.mSession = "s1";
        slider.mSign = "g1";
        // Index 0 marks the code request as answered and index 1 the login; an array lets the
        // lambdas set them.
        boolean[] done = new boolean[2];
        AccountRequests.getVerifyCode(phone, slider, r -> {
            done[0] = true;
            return null;
        });
        await(() -> done[0]);
        AccountRequests.loginOrRegister(r -> {
            done[1] = true;
            return null;
        }, phone, server.lastCode(phone), null);
        await(() -> done[1]);
        // A completed login leaves PayManager reporting the user as logged in.
        assertTrue(PayManager.getInstance().isLoggedIn());
    }

    /** Binds FileDownloader's service for the app, as Android would. */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the binder that a bindService call for this component will receive, taken from
        // a service that Robolectric creates and binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SeparateProcessService.class),
                Robolectric.setupService(SeparateProcessService.class).onBind(new Intent()));
        // The service runs in its own process on a device; sharing this JVM, it took over the
        // app side's message receiver: give it back.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    /** A connected active network of the type (ConnectivityManager.TYPE_*). */
    public static void network(int type) {
        // A network of the given type, with subtype 0, that is available and connected, set as the
        // active one.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A user app on the device with a launcher activity. */
    public static void addDeviceApp(String pkg, String label) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 3;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The same path that MainScreenTest passes to VirtualCore's installPackage.
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A MainActivity in the package with a MAIN/LAUNCHER/DEFAULT filter, so a query for
        // launchable apps finds this app.
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }
}
