/*
 * Drives the launcher path and the main screen's grid of cloned apps through Robolectric, against
 * the StubServer that TestSupport starts. The setup empties the app-list singletons, adds two
 * device apps and installs both into VirtualCore, then preloads the saved grid. Every grid
 * therefore holds the two clones plus a trailing "+" tile whose package is the empty string. Most
 * tests open MainActivity through openMain, which waits for three tiles and lays the first page
 * out so its tiles exist as child views. They then act through the drag listener, the long-press
 * popup or a dialog, and check both the on-screen grid and AppPackageManager's list.
 */
package com.talrobex.gallara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.gallara.ui.activity.SplashActivity;
import com.talrobex.gallara.ui.activity.WebActivity;
import com.talrobex.gallara.ui.widget.DragGridView;
import com.talrobex.gallara.zenberia.model.AppItemModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dialog.DeleteAppDialog;
import app.dialog.LoginDialog;
import app.dialog.LogoffDialog;
import app.dialog.RenameAppDialog;
import app.floatconfig.MainFloatManager;
import app.plugin.launch.VirtualAppManager;
import app.util2.PermissionHelper;
import app.zenberia.AppPackageManager;
import app.zenberia.AppSettings;
import app.zenberia.SystemInstalledAppManager;
import app.zenberia.ZenbeRiaAppList;

/** The start path and the main screen's jobs, against the stand-in backend and engine. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestSupport {
    private static final String GAME = "com.example.stubgame";
    private static final String CHAT = "com.example.stubchat";

    /** A user who has used clones before, with Stub Game and Stub Chat cloned from the device. */
    @Before
    public void clonesInstalled() {
        // Robolectric gives each test a new Application, but these static singletons keep their
        // lists, so they are dropped before this test's apps are added.
        clearInstances(AppPackageManager.class, ZenbeRiaAppList.class, SystemInstalledAppManager.class,
                app.zenberia.RecommendAppManager.class, app.recommend.RecommendAppManager.class,
                VirtualAppManager.class, MainFloatManager.class);
        // The app binds FileDownloader's service; the binding has to be registered before anything
        // asks for it.
        bindDownloadService();
        AppSettings.setExperiencedDual(true);
        addDeviceApp(GAME, "Stub Game");
        addDeviceApp(CHAT, "Stub Chat");
        for (String pkg : new String[]{GAME, CHAT}) {
            // The path is the sourceDir that addDeviceApp gave each app; a failed install would
            // leave every grid check without that clone.
            assertTrue(VirtualCore.get().installPackage("/data/app/" + pkg + "/base.apk", 0).isSuccess);
        }
        // As the Application's start does: the saved grid is read in the background.
        AppPackageManager.getInstance().preloadLaunchApps();
        // Waits for the preload started above, within its timeout, so the saved grid is in memory
        // before any screen opens.
        AppPackageManager.getInstance().getLaunchAppsWithTimeout();
    }

    @Test
    public void theLauncherLeadsThroughAgreementAndPermissionsToTheGridOfClones() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher's own intent, so the splash starts just as a tap on the home icon would
        // start it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The agreement dialog is posted with a delay on the main looper, so a second of looper
        // time must pass before getLatestDialog can find it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();     // agreement
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();         // permission rationale
        shadowOf(app).grantPermissions(PermissionHelper.PERMISSIONS_STORAGE);
        // Delivers the result the system would send; each 0 is PERMISSION_GRANTED, one for each
        // requested permission.
        splash.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, PermissionHelper.PERMISSIONS_STORAGE, new int[]{0, 0});

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash hands over to MainActivity and closes itself, so Back cannot return to it.
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The grid fills in the background: two clones plus the "+" tile make 3.
        await(() -> gridPackages(main).size() == 3);
        assertEquals(Arrays.asList(GAME, CHAT, ""), gridPackages(main));
        // The last tile is "+": it opens the add screen.
        View plus = pageGrid(main).getAdapter().getView(2, null, pageGrid(main));
        // Position 2 is the "+" tile, the empty package in the list checked just above.
        pageGrid(main).performItemClick(plus, 2, 0);
        assertEquals("com.talrobex.gallara.ui.activity.AddAppListActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renameRefusesEmptyTooLongAndRepeatedNamesAndKeepsAValidOne() {
        MainActivity main = openMain();
        // The same index locates the tile to long-press and the model in AppPackageManager's list,
        // because both follow the grid order.
        int game = gridPackages(main).indexOf(GAME);
        RenameAppDialog dialog = (RenameAppDialog) fromPopup(main, game, R.id.layout_rename);
        assertEquals("Stub Game", dialog.nameInput.getText().toString());
        // Each pair is an input and the string resource its toast must show: empty, 21 characters,
        // and the other clone's name; after each refusal the dialog stays open.
        for (String[] bad : new String[][]{{"", "rename_not_empty"}, {"123456789012345678901", "rename_length_limit"},
                {"Stub Chat", "rename_repeated"}}) {
            dialog.nameInput.setText(bad[0]);
            dialog.confirmButton.performClick();
            // The expected text is resolved by resource name at run time, so the pairs above can
            // name it as a plain string.
            assertEquals(main.getString(main.getResources().getIdentifier(bad[1], "string", main.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // None of the refused names reached the stored alias.
        assertEquals("Stub Game", grid().get(game).getAlias());

        dialog.nameInput.setText("My Game");
        dialog.confirmButton.performClick();
        assertFalse(dialog.isShowing());
        // A valid name closes the dialog and is written into the grid's model.
        assertEquals("My Game", grid().get(game).getAlias());
    }

    @Test
    public void deleteRemovesTheClone() {
        MainActivity main = openMain();
        DeleteAppDialog dialog = (DeleteAppDialog) fromPopup(main, gridPackages(main).indexOf(GAME), R.id.layout_delete);
        dialog.confirmButton.performClick();
        // Removal completes in the background; the grid ends as Stub Chat and the "+" tile.
        await(() -> gridPackages(main).equals(Arrays.asList(CHAT, "")));
        // The clone is gone from the engine too, not just from the grid.
        assertFalse(VirtualCore.get().isAppInstalled(GAME));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDraggedOrderSurvivesAReload() {
        MainActivity main = openMain();
        List<String> dragged = gridPackages(main);
        // The expected order moves the first tile to second place, e.g. [game, chat, ""] becomes
        // [chat, game, ""].
        dragged.add(1, dragged.remove(0));
        View first = pageGrid(main).getChildAt(0);
        // Replays, in order, the callbacks the grid's touch handling makes: start, begin, swap,
        // end.
        main.dragListener.onDragStart(first, 10, 10, 0);
        main.dragListener.onDragBegin(first);
        // The grid swaps the dragged tile with the one it passes over, then drops it.
        assertFalse(main.dragListener.canMoveTo(1));
        main.dragListener.onItemSwapped(0, 1);
        ((DragGridView.DragGridAdapter) pageGrid(main).getAdapter()).onItemSwap(0, 1);
        main.dragListener.onDragEnd(first);
        // The on-screen order after the drop matches the expected one.
        assertEquals(dragged, gridPackages(main));

        // Dropping the singleton and reading again proves the order was saved, not only held in
        // memory.
        reload();
        List<String> order = new ArrayList<>();
        for (AppItemModel item : grid()) {
            order.add(item.pkgName);
        }
        assertEquals(dragged, order);
    }

    @Test
    public void theBoostButtonAsksALoggedOutUserToLogIn() {
        MainActivity main = openMain();
        // reset cleared PayManager, so no user is logged in when the button is pressed.
        main.checkButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachSidebarEntryOpensThePageItsCodeNames() {
        // Logs in first, since the sidebar entries are checked for a logged-in user.
        login("13800000011");
        MainActivity main = openMain();
        // Each row pairs a sidebar view's id name with the URL WebActivity must receive under
        // ARG_URL_KEY.
        String[][] pages = {{"rl_invite", "http://app.example/invitation.html"},
                {"rl_integral", "http://app.example/invitation.html#/integralList"},
                {"rl_cd_key", "http://app.example/exchange.html"}, {"rl_qa", "http://app.example/support.html"}};
        for (String[] page : pages) {
            // The ids are looked up by name, so the table above can list them as strings.
            main.findViewById(main.getResources().getIdentifier(page[0], "id", main.getPackageName())).performClick();
            Intent web = shadowOf(main).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(page[1], web.getStringExtra(WebActivity.ARG_URL_KEY));
        }
        // Logging off asks for confirmation in a LogoffDialog rather than acting at once.
        main.findViewById(R.id.logOff_account).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LogoffDialog);
    }

    private MainActivity openMain() {
        // Accepted and through the splash before; the Application then reads the device's clones.
        AppSettings.setShowAppAcceptDialog(true);
        AppSettings.markSplashInitFlag();
        AppSettings.disableShowGuide();
        // Loads the device's installed apps and waits for them, as the Application's start would,
        // before the activity is created.
        AppPackageManager.getInstance().preloadAllInstalledApps();
        AppPackageManager.getInstance().getAllAppsWithTimeout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> gridPackages(main).size() == 3);
        // Measures and lays out the first page at 1080x1200, so its tiles exist as child views for
        // getChildAt in fromPopup and the drag test.
        pageGrid(main).measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        pageGrid(main).layout(0, 0, 1080, 1200);
        return main;
    }

    /** Long-presses the tile at the position and picks the popup entry, returning the dialog it opens. */
    private static Dialog fromPopup(MainActivity main, int position, int entry) {
        // A drag start on a tile, given that tile's own position, makes the presenter show its
        // popup, just as a long press does.
        main.dragListener.onDragStart(pageGrid(main).getChildAt(position), 10, 10, position);
        assertTrue(main.presenter.popupWindow.isShowing());
        main.presenter.popupWindow.getContentView().findViewById(entry).performClick();
        // Choosing an entry closes the popup before the entry's dialog shows.
        assertFalse(main.presenter.popupWindow.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static DragGridView pageGrid(MainActivity main) {
        // Only the first page is read; two clones and "+" fit on it.
        return main.gridAdapter.gridViews.get(0);
    }

    private static List<String> gridPackages(MainActivity main) {
        List<String> pkgs = new ArrayList<>();
        // Returns an empty list until the adapter and its first page exist, so await can poll it
        // safely while the screen is still loading.
        if (main.gridAdapter != null && main.gridAdapter.gridViews.get(0) != null) {
            for (int i = 0; i < pageGrid(main).getAdapter().getCount(); i++) {
                pkgs.add(((AppItemModel) pageGrid(main).getAdapter().getItem(i)).pkgName);
            }
        }
        return pkgs;
    }

    private static List<AppItemModel> grid() {
        return AppPackageManager.getInstance().getLaunchApps();
    }

    /** What the next start does with the grid: read the saved one back. */
    private static void reload() {
        // Clearing the static field directly gives a fresh manager that can only rebuild the grid
        // from what was saved.
        AppPackageManager.instance = null;
        AppPackageManager.getInstance().preloadLaunchApps();
        AppPackageManager.getInstance().getLaunchAppsWithTimeout();
    }

    @Test
    public void theGridShowsANewOrderOfTheSameApps() {
        MainActivity main = openMain();
        List<String> order = gridPackages(main);
        order.add(1, order.remove(0));
        // Reorders the model alone; onAppsLoaded with the moved list must then redraw the tiles in
        // that order.
        AppPackageManager.getInstance().moveApp(0, 1);
        main.onAppsLoaded(grid());
        assertEquals(order, gridPackages(main));
    }

    @Test
    public void aUserInfoReplyAfterTheScreenIsGoneLeavesItAlone() {
        login("13800000012");
        AppSettings.setShowAppAcceptDialog(true);
        AppSettings.markSplashInitFlag();
        AppSettings.disableShowGuide();
        org.robolectric.android.controller.ActivityController<MainActivity> screen =
                Robolectric.buildActivity(MainActivity.class).setup();
        // Zeroes the time of the last user-info request and drops PayManager, so the refresh below
        // starts a new request.
        app.account.AccountRequests.lastUserInfoTime = 0;
        clearInstances(app.account.PayManager.class);
        screen.get().presenter.refresh();   // as onResume does; the reply comes after onDestroy
        screen.pause().stop().destroy();
        // The reply lands after onDestroy; the test passes when PayManager has loaded its status
        // without anything failing on the main looper.
        await(() -> app.account.PayManager.getInstance().isStatusLoaded());
    }
}
