/*
 * Covers the Google services bundle and Google accounts in the virtual space.
 * fetchGoogleServiceConfig stores the zip URL from the test server. MainActivity's setup starts
 * GooglePackageDownloader, which downloads the zip, unpacks it and installs each required package
 * into VirtualCore, while findOutdatedPackages compares installed versions with the server's.
 * freshState clears the downloader and DownloadManager singletons, resets the download dir,
 * initializes VirtualAppManager and binds the download service before each test. The last test
 * drives GoogleAccountDialog against the accounts AccountManagerHelper holds for user 0.
 */
package app.recommend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import app.dialog.GoogleAccountDialog;
import app.download3.ApkStorage;
import app.download3.DownloadManager;
import app.plugin.launch.VirtualAppManager;
import app.remoteconfig.ModuleApiClient;
import app.remoteconfig.RemoteConfigApi;
import app.virtual.client.model.account.AccountManagerHelper;
import app.virtual.model.pm.VirtualPackageManager;
import app.zenberia.AppSettings;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.gallara.MainActivity;
import com.talrobex.gallara.R;
import com.talrobex.gallara.TestSupport;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.GoogleBundle;

/** The Google services bundle and Google accounts in the virtual space, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class GoogleServicesTest extends TestSupport {
    private static final String GMS = "com.google.android.gms";
    private Application app;

    @Before
    public void freshState() {
        // Both singletons are cleared so a downloader status, or an executor shut down by the
        // update test, is not reused.
        clearInstances(GooglePackageDownloader.class, DownloadManager.class);
        ApkStorage.downloadDir = null;
        app = RuntimeEnvironment.getApplication();
        VirtualAppManager.getInstance().init(app);
        AppSettings.markSplashInitFlag();
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // 4 GB free everywhere
        bindDownloadService();
    }

    @Test
    public void theServersBundleIsDownloadedUnzippedAndEachApkInstalledInTheEngine() {
        fetchGoogleServiceConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's setup starts the bundle download; the await polls the downloader's status
        // until it ends.
        await(() -> GooglePackageDownloader.getInstance().getCurrentStatus() == 5);

        for (String pkg : GooglePackageDownloader.getInstance().requiredPackages) {
            assertTrue(pkg, VirtualCore.get().isAppInstalled(pkg));
        }
        // The installed GMS version must equal the version the server's bundle carries, the same
        // number the update test installs for the other packages.
        assertEquals(214218037, VirtualPackageManager.getInstance().getPackageInfo(GMS, 0, 0).versionCode);
        assertEquals(main.getString(R.string.g_account), main.presenter.loadGmsItem.titleView.getText().toString());
        File google = new File(GooglePackageDownloader.getInstance().getGoogleDownloadDir());
        assertTrue(google.isDirectory());
        // Only the zip stays in the Google download folder; no unpacked APK is left beside it.
        assertEquals(Collections.singletonList("google_services.zip"), Arrays.asList(google.list()));
    }

    @Test
    public void aNewerVersionOnTheServerMarksThatPackageForUpdateAndTheUpdateIsInstalled() throws Exception {
        fetchGoogleServiceConfig();
        for (String pkg : GooglePackageDownloader.getInstance().requiredPackages) {
            // Every required package is installed at the server's version except GMS at 100, so
            // exactly GMS is outdated.
            install(pkg, GMS.equals(pkg) ? 100 : 214218037);
        }
        assertEquals(Collections.singletonList(GMS), GooglePackageDownloader.getInstance().findOutdatedPackages());
        assertFalse(GooglePackageDownloader.getInstance().isReadyToInstall());

        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> VirtualPackageManager.getInstance().getPackageInfo(GMS, 0, 0).versionCode == 214218037
                && GooglePackageDownloader.getInstance().isReadyToInstall());
        assertTrue(GooglePackageDownloader.getInstance().findOutdatedPackages().isEmpty());

        // Restarting the package tasks leaves the finished update alone: nothing is downloaded again.
        List<String> heard = new ArrayList<>();
        // A dynamic proxy records the name of every TaskCallback method invoked, so any callback
        // at all would appear in heard.
        GooglePackageDownloader.getInstance().restartTasks((DownloadManager.TaskCallback) Proxy.newProxyInstance(
                DownloadManager.TaskCallback.class.getClassLoader(), new Class<?>[]{DownloadManager.TaskCallback.class},
                (proxy, m, args) -> heard.add(m.getName())));
        // Shutting the executor down and awaiting it lets every task restartTasks queued finish;
        // idling the main looper then delivers their posted callbacks, so an empty list means none
        // came.
        DownloadManager.getInstance().executor.shutdown();
        assertTrue(DownloadManager.getInstance().executor.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), heard);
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

        // Deleting first asks for confirmation; only the confirm button removes the account from
        // the engine and the list.
        dialog.accountDelView.performClick();
        assertTrue(dialog.confirmDialog.isShowing());
        dialog.confirmDialog.confirmButton.performClick();

        assertFalse(dialog.confirmDialog.isShowing());
        assertArrayEquals(new Account[]{new Account("first@gmail.com", "com.google")},
                engine.getAccounts(0, "com.google"));
        assertEquals(1, dialog.adapter.getItemCount());
        assertEquals("first@gmail.com", dialog.accounts.get(0).nickname);
    }

    /**
     * Writes an APK built for pkg at the given version into the cache dir and installs it into
     * VirtualCore, failing the test if the install is rejected.
     */
    private void install(String pkg, long version) throws Exception {
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        Files.write(apk.toPath(), GoogleBundle.apk(pkg, version));
        assertTrue(VirtualCore.get().installPackage(apk.getAbsolutePath(), 4).isSuccess);
    }

    /**
     * done is an array so the callback lambda can set it; afterwards the stored zip URL must point
     * at the test server's google_services.zip.
     */
    private static void fetchGoogleServiceConfig() {
        boolean[] done = new boolean[1];
        ModuleApiClient.getInstance().fetchModule(new RemoteConfigApi.GoogleServiceConfigTask(json -> {
            done[0] = true;
            return null;
        }));
        await(() -> done[0]);
        assertEquals(server.baseUrl() + "/files/google_services.zip", AppSettings.getSerPkgZipUrl());
    }
}
