/*
 * Tests cloning apps into VirtualCore and the home grid that AppPackageManager builds. setUp
 * installs two device apps, lets the grid finish loading, and resets shared state and singletons.
 * It then calls restart, which mimics a fresh start by clearing the managers and loading the saved
 * launch list before the merge with installed apps. The tests cover the add screen's row button,
 * downloading and cloning an app not on the device, and launching through the loading screen. They
 * also cover rename and removal persisting across restart, package-removed broadcasts, and
 * shortcuts that launch only for a VIP user. install and findOnGrid put an app on the grid and
 * look it up by package.
 */
package app.zenberia;

import static com.talrobex.gallara.TestSupport.addDeviceApp;
import static com.talrobex.gallara.TestSupport.await;
import static com.talrobex.gallara.TestSupport.bindDownloadService;
import static com.talrobex.gallara.TestSupport.clearInstances;
import static com.talrobex.gallara.TestSupport.reset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;

import app.account.PayManager;
import app.dialog.CommonSelectDialog;
import app.download3.ApkStorage;
import app.plugin.launch.VirtualAppManager;
import app.virtual.engine.model.launch.AppLauncher;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.gallara.MainActivity;
import com.talrobex.gallara.ui.activity.AddAppListActivity;
import com.talrobex.gallara.util.ShortcutHandleActivity;
import com.talrobex.gallara.ui.widget.RecommedDownAppItem;
import com.talrobex.gallara.va.VappLoadingActivity;
import com.talrobex.gallara.zenberia.model.AppItemModel;
import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.GoogleBundle;
import stubs.server.StubServer;

/** Cloning device apps into the engine, the home grid's list, launching and shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class CloneAppsTest {
    private static final String GAME = "com.example.stubgame";
    private static final String CHAT = "com.example.stubchat";
    private static final String NEW_GAME = "com.example.newgame";
    private Application ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        shadowOf(ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        addDeviceApp(GAME, "Stub Game");
        addDeviceApp(CHAT, "Stub Chat");
        // Singletons and caches outlive one test's Application: let the grid load the Application
        // started end, then start afresh.
        AppPackageManager.getInstance().preloadLaunchApps();
        AppPackageManager.getInstance().getLaunchAppsWithTimeout();
        reset();
        // This clears app.recommend.RecommendAppManager, which is distinct from the same-named
        // class in this package that restart clears.
        clearInstances(VirtualAppManager.class, app.recommend.RecommendAppManager.class);
        restart();
    }

    /** What a new start does to the grid: read it back, then merge the engine's and the device's apps. */
    private static void restart() {
        // Each preload is followed by its waiting getter, so the launch list is loaded before the
        // installed apps are merged in, as on a real start.
        clearInstances(AppPackageManager.class, SystemInstalledAppManager.class, RecommendAppManager.class);
        AppPackageManager.getInstance().preloadLaunchApps();
        AppPackageManager.getInstance().getLaunchAppsWithTimeout();
        AppPackageManager.getInstance().preloadAllInstalledApps();
        AppPackageManager.getInstance().getAllAppsWithTimeout();
    }

    @Test
    public void addingADeviceAppFromTheAddScreenInstallsItInTheEngineAndPutsItOnTheGrid() {
        // GAME is already a device app, so tapping its row clones the installed app into the
        // engine.
        AppSettings.setRecommendAppList("[{\"name\":\"Stub Game\",\"package_name\":\"" + GAME + "\",\"version\":3,"
                + "\"total_size\":1,\"apk_url\":[\"http://127.0.0.1:1/files/stubgame.apk\"],\"obb_url\":[]}]");
        AddAppListActivity screen = clickAddOnTheOnlyRow();
        await(() -> findOnGrid(GAME) != null);

        assertTrue(VirtualCore.get().isAppInstalled(GAME));
        // The grid entry belongs to user 0, and the add screen's model for GAME has moved to
        // INSTALLED.
        assertEquals(0, findOnGrid(GAME).userId);
        assertEquals(NewAppAddItemModel.State.INSTALLED, screen.presenter.findApp(GAME).state);
    }

    /** Opens the add screen on the server's list of one app and taps its row's button. */
    private static AddAppListActivity clickAddOnTheOnlyRow() {
        // The add screen reads the recommend manager's list when it starts, so the test waits
        // until that list is loaded.
        await(() -> !app.recommend.RecommendAppManager.getInstance().getApps().isEmpty());
        AddAppListActivity screen = Robolectric.buildActivity(AddAppListActivity.class).setup().get();
        await(() -> screen.adapter.getItemCount() == 1);
        // The list creates its rows only when measured and laid out, so this layout makes row 0
        // exist before its button is clicked.
        screen.appListView.measure(0, 0);
        screen.appListView.layout(0, 0, 1080, 1920);
        ((RecommedDownAppItem) screen.appListView.getChildAt(0)).actionButton.performClick();
        return screen;
    }

    @Test
    public void aRecommendedAppNotOnTheDeviceIsDownloadedAndClonedFromItsApk() throws Exception {
        StubServer server = StubServer.start();
        try {
            // The server serves an APK for NEW_GAME at version 2, the same version the list
            // announces.
            server.putFile("newgame.apk", GoogleBundle.apk(NEW_GAME, 2));
            // Clearing the cached directory makes getDownloadDir resolve it again, so the StatFs
            // registration below covers the path actually used.
            ApkStorage.downloadDir = null;
            // 100,000 blocks of 4096 bytes is about 400 MB free, well above the listed total_size
            // of 1.
            ShadowStatFs.registerStats(ApkStorage.getDownloadDir(), 100_000, 100_000, 100_000);
            bindDownloadService();
            AppSettings.setRecommendAppList("[{\"name\":\"New Game\",\"package_name\":\"" + NEW_GAME + "\",\"version\":2,"
                    + "\"total_size\":1,\"apk_url\":[\"" + server.baseUrl() + "/files/newgame.apk\"],\"obb_url\":[]}]");
            clickAddOnTheOnlyRow();
            // Not on Wi-Fi: the user confirms downloading.
            ((CommonSelectDialog) ShadowDialog.getLatestDialog()).confirmView.performClick();
            await(() -> findOnGrid(NEW_GAME) != null);
        } finally {
            // Stopping in finally releases the server even when an await times out.
            server.stop();
        }
        assertTrue(VirtualCore.get().isAppInstalled(NEW_GAME));
        // It runs from its own copy of the APK, not from a device app.
        assertEquals(0, VirtualCore.get().getPackageSetting(NEW_GAME).appMode);
    }

    @Test
    public void theLoadingScreenStartsTheClonesLaunchIntent() {
        install(GAME);
        // start only sends an intent for the loading screen; the launch happens when that activity
        // is built below.
        VappLoadingActivity.start(0, GAME);
        Intent loading = shadowOf(ctx).getNextStartedActivity();
        assertEquals(VappLoadingActivity.class.getName(), loading.getComponent().getClassName());

        VappLoadingActivity screen = Robolectric.buildActivity(VappLoadingActivity.class, loading).setup().get();
        // The screen finishes itself once its launch attempt is done, so isFinishing marks the
        // point to check the result.
        await(screen::isFinishing);

        Intent launched = shadowOf(ctx).getNextStartedActivity();
        // The started component is the clone's own activity, and AppLauncher then counts GAME as
        // running for user 0.
        assertEquals(new ComponentName(GAME, GAME + ".MainActivity"), launched.getComponent());
        assertTrue(AppLauncher.getInstance().isRunning(GAME, 0));
    }

    @Test
    public void aCloneThatIsNotInstalledFailsToLaunch() {
        // GAME has not been installed in the engine in this test, so the screen must finish
        // without starting anything.
        VappLoadingActivity screen = Robolectric.buildActivity(VappLoadingActivity.class, new Intent(ctx, VappLoadingActivity.class)
                .putExtra(VappLoadingActivity.EXTRA_PACKAGE, GAME)).setup().get();
        await(screen::isFinishing);
        assertNull(shadowOf(ctx).getNextStartedActivity());
    }

    @Test
    public void removeAndRenameSurviveAReloadOfTheList() {
        install(GAME);
        install(CHAT);
        AppPackageManager apps = AppPackageManager.getInstance();
        // renameApp takes a grid position, so CHAT's index is looked up first.
        int chatPos = apps.getLaunchApps().indexOf(findOnGrid(CHAT));
        apps.renameApp(chatPos, "My Chat");
        apps.removeVirtualApp(findOnGrid(GAME));
        // The removal completes on the main looper, so idling it lets the uninstall reach the
        // engine before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VirtualCore.get().isAppInstalled(GAME));

        // A restart rereads the saved grid, so both checks below show the rename and the removal
        // were persisted.
        restart();

        assertNull(findOnGrid(GAME));
        assertEquals("My Chat", findOnGrid(CHAT).getAlias());
        // The removed app can be added again from the device apps.
        assertTrue(AppPackageManager.getInstance().getApps().contains(new AppItemModel(GAME, false, 0)));
    }

    @Test
    public void aCloneLeavesTheGridWhenItsDeviceAppIsUninstalledButNotWhenItIsUpdated() {
        install(GAME);
        VirtualAppManager.getInstance().setUpCrashHandling();
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + GAME));
        // EXTRA_REPLACING marks a removal that is part of an app update, so the clone must stay on
        // the grid.
        ctx.sendBroadcast(new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findOnGrid(GAME));

        // The same broadcast without the extra is a plain uninstall and must drop the clone from
        // the grid.
        ctx.sendBroadcast(removed);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(findOnGrid(GAME));
    }

    @Test
    public void aShortcutLaunchesTheCloneOnlyForAVipUser() {
        install(GAME);
        // The shortcut is pinned through ShortcutManager, which records it so its intent can be
        // read back.
        assertTrue(VirtualCore.get().createShortcut(0, GAME, null, null));
        Intent shortcut = ctx.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        assertEquals(ShortcutHandleActivity.class.getName(), shortcut.getComponent().getClassName());

        // Without VIP the shortcut opens MainActivity only, starts nothing further and leaves the
        // clone stopped.
        Robolectric.buildActivity(ShortcutHandleActivity.class, shortcut).setup();
        Intent next = shadowOf(ctx).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(ctx).getNextStartedActivity());
        assertFalse(AppLauncher.getInstance().isRunning(GAME, 0));

        // With isVip set, the same shortcut intent starts the clone's package instead.
        PayManager.getInstance().isVip = true;
        Robolectric.buildActivity(ShortcutHandleActivity.class, shortcut).setup();
        assertEquals(GAME, shadowOf(ctx).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(AppLauncher.getInstance().isRunning(GAME, 0));
    }

    /** Installs the device app in the engine and adds it to the grid, as the add screen does. */
    private void install(String pkg) {
        // Installs from the device app's base.apk location, and installation must succeed before
        // the grid entry is added.
        assertTrue(VirtualCore.get().installPackage("/data/app/" + pkg + "/base.apk", 0).isSuccess);
        AppPackageManager.getInstance().addApp(new AppItemModel(pkg, true, 0));
        // addApp completes on the main looper, so the looper is idled before the grid is searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findOnGrid(pkg));
    }

    /**
     * Scans the current launch list by package name and returns null when absent, which the tests
     * use to assert removal.
     */
    private static AppItemModel findOnGrid(String pkg) {
        for (AppItemModel item : AppPackageManager.getInstance().getLaunchApps()) {
            if (pkg.equals(item.pkgName)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void aRowBoundAgainAfterAFailedInstallShowsTheFailure() {
        RecommedDownAppItem row = new RecommedDownAppItem(ctx);
        NewAppAddItemModel model = new NewAppAddItemModel();
        model.state = NewAppAddItemModel.State.NORMAL;
        row.bindModel(model);
        // Binding the same model again with a changed state checks that the row updates its views
        // on rebind rather than keeping the first binding.
        model.state = NewAppAddItemModel.State.INSTALLED_FAILED;
        row.bindModel(model);
        // After a failed install the state text is visible and the rating bar is hidden.
        assertEquals(android.view.View.VISIBLE, row.appState.getVisibility());
        assertEquals(android.view.View.GONE, row.ratingBar.getVisibility());
    }
}
