package app.recommend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.dialog.GoogleAccountDialog;
import app.download3.ApkStorage;
import app.download3.DownloadManager;
import app.plugin.launch.VirtualAppManager;
import app.prefs.SharedPrefs;
import app.remoteconfig.ModuleApiClient;
import app.remoteconfig.RemoteConfigApi;
import app.virtual.client.model.account.AccountManagerHelper;
import app.virtual.model.pm.VirtualPackageManager;
import app.zenberia.AppSettings;

import com.elrozo.virtual.client.core.VirtualCore;
import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService;
import com.talrobex.gallara.MainActivity;
import com.talrobex.gallara.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.GoogleBundle;
import stubs.server.StubServer;

/** The Google services bundle and Google accounts in the virtual space, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class GoogleServicesTest {
    private static final String GMS = "com.google.android.gms";
    private static StubServer server;
    private Application app;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        System.setProperty("key_module_api_url", server.baseUrl() + "/intf/index");
        System.setProperty("key_statistics_url", server.baseUrl() + "/collect");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshState() {
        // Singletons and caches outlive one test's Application.
        SharedPrefs.prefsCache.clear();
        GooglePackageDownloader.instance = null;
        DownloadManager.instance = null;
        ApkStorage.downloadDir = null;
        app = RuntimeEnvironment.getApplication();
        VirtualAppManager.getInstance().init(app);
        AppSettings.markSplashInitFlag();
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // 4 GB free everywhere
        // The host binds the download service the main screen asks for (Android would start it).
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SeparateProcessService.class),
                Robolectric.setupService(SeparateProcessService.class).onBind(new Intent()));
    }

    @Test
    public void theServersBundleIsDownloadedUnzippedAndEachApkInstalledInTheEngine() {
        fetchGoogleServiceConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> GooglePackageDownloader.getInstance().getCurrentStatus() == 5);

        for (String pkg : GooglePackageDownloader.getInstance().requiredPackages) {
            assertTrue(pkg, VirtualCore.get().f(pkg));
        }
        assertEquals(214218037, VirtualPackageManager.getInstance().getPackageInfo(GMS, 0, 0).versionCode);
        assertEquals(main.getString(R.string.g_account), main.presenter.loadGmsItem.titleView.getText().toString());
        File google = new File(GooglePackageDownloader.getInstance().getGoogleDownloadUrl());
        assertTrue(google.isDirectory());
        assertEquals(Collections.singletonList("google_services.zip"), Arrays.asList(google.list()));
    }

    @Test
    public void aNewerVersionOnTheServerMarksThatPackageForUpdateAndTheUpdateIsInstalled() throws Exception {
        fetchGoogleServiceConfig();
        for (String pkg : GooglePackageDownloader.getInstance().requiredPackages) {
            install(pkg, GMS.equals(pkg) ? 100 : 214218037);
        }
        assertEquals(Collections.singletonList(GMS), GooglePackageDownloader.getInstance().findOutdatedPackages());
        assertFalse(GooglePackageDownloader.getInstance().isReadyToInstall());

        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> VirtualPackageManager.getInstance().getPackageInfo(GMS, 0, 0).versionCode == 214218037
                && GooglePackageDownloader.getInstance().isReadyToInstall());
        assertTrue(GooglePackageDownloader.getInstance().findOutdatedPackages().isEmpty());
    }

    @Test
    public void theAccountDialogListsTheEnginesGoogleAccountsAndDeletesTheSelectedOne() {
        AccountManagerHelper engine = AccountManagerHelper.getInstance();
        engine.addAccount(0, new Account("first@gmail.com", "com.google"));
        engine.addAccount(0, new Account("second@gmail.com", "com.google"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleAccountDialog dialog = new GoogleAccountDialog(activity);
        dialog.show();
        dialog.loadAccounts();

        // Newest first, and the first one is selected.
        assertEquals(2, dialog.adapter.getItemCount());
        assertEquals("second@gmail.com", dialog.accounts.get(0).nickname);
        assertEquals("first@gmail.com", dialog.accounts.get(1).nickname);
        assertTrue(dialog.accounts.get(0).vip);

        dialog.accountDelView.performClick();
        assertTrue(dialog.confirmDialog.isShowing());
        dialog.confirmDialog.confirmButton.performClick();

        assertFalse(dialog.confirmDialog.isShowing());
        assertArrayEquals(new Account[]{new Account("first@gmail.com", "com.google")},
                engine.getAccounts(0, "com.google"));
        assertEquals(1, dialog.adapter.getItemCount());
        assertEquals("first@gmail.com", dialog.accounts.get(0).nickname);
    }

    private void install(String pkg, long version) throws Exception {
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        Files.write(apk.toPath(), GoogleBundle.apk(pkg, version));
        assertTrue(VirtualCore.get().e(apk.getAbsolutePath(), 4).a);
    }

    private static void fetchGoogleServiceConfig() {
        boolean[] done = new boolean[1];
        ModuleApiClient.getInstance().fetchModule(new RemoteConfigApi.GoogleServiceConfigTask(json -> {
            done[0] = true;
            return null;
        }));
        await(() -> done[0]);
        assertEquals(server.baseUrl() + "/files/google_services.zip", AppSettings.getSerPkgZipUrl());
    }

    /** Runs main-looper tasks until the condition holds (downloads and installs run in the background). */
    private static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
