/*
 * Tests the self-update flow. UpdateConfigHandler stores the module API's update config in
 * UpdateHelper, the APK named by jumpurl is downloaded, and canUpdate decides whether
 * SelfUpdateDialog is offered. canUpdate weighs the app_ver list, the apk_md5 of the file on disk,
 * force_update, and the interval since AppSettings last recorded showing the dialog. store feeds
 * the handler the same JSON shape the module API returns. placeApk writes a file at the path
 * UpdateHelper derives from the URL, so the rule tests need no download. freshState clears the
 * UpdateHelper and download singletons before each test.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import app.dialog.SelfUpdateDialog;
import app.download3.DownloadManager;
import app.prefs.SharedPrefs;
import app.remoteconfig.ModuleApiClient;
import app.util2.FileUtil;
import app.zenberia.AppSettings;

import com.talrobex.gallara.MainActivity;
import com.talrobex.gallara.R;
import com.talrobex.gallara.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Self-update: the server's config and APK, and the rules that decide whether the dialog is offered. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest extends TestSupport {
    /**
     * buildApkPath and jumpurl both derive from this value, so placeApk's file is where canUpdate
     * looks for the APK.
     */
    private static final String URL = "http://127.0.0.1:9/files/update.apk";

    @Before
    public void freshState() {
        clearInstances(UpdateHelper.class, DownloadManager.class);
    }

    @Test
    public void theServersUpdateIsDownloadedOfferedAndInstalledThroughTheFileProvider() {
        ModuleApiClient.getInstance().fetchModule(new UpdateConfigHandler());
        // The fetch downloads the APK in the background; isApkDownloaded turning true is the
        // signal to go on.
        await(() -> UpdateHelper.getInstance().isApkDownloaded());
        assertTrue(UpdateHelper.getInstance().canUpdate());
        // The config's app_ver lists this version (16): its APK is this app at a newer one.
        PackageInfo apk = RuntimeEnvironment.getApplication().getPackageManager().getPackageArchiveInfo(
                UpdateHelper.getInstance().getApkPath(UpdateHelper.getInstance().getUpdateConfig().jumpUrl), 0);
        assertEquals("com.talrobex.gallara", apk.packageName);
        // A versionCode above 16, the running app's, is what makes the downloaded APK an update.
        assertTrue(apk.versionCode > 16);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SelfUpdateDialog dialog = new SelfUpdateDialog(activity, UpdateHelper.getInstance().getUpdateConfig());
        dialog.show();
        // Confirming starts the installer with a content URI from the app's FileProvider, since
        // Android rejects file URIs handed to other apps from API 24 on.
        dialog.findViewById(R.id.tv_confirm).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.talrobex.gallara.fileprovider/update/update.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theSidebarsCheckUpdateOffersTheServersNewerVersion() {
        bindDownloadService();
        AppSettings.markSplashInitFlag();   // through the splash before
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> UpdateHelper.getInstance().isApkDownloaded());   // the start's config fetch downloads it
        // The start-up fetch alone must not show the dialog; only the sidebar's check-update click
        // does.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelfUpdateDialog);
        main.get().findViewById(R.id.check_update).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SelfUpdateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        main.destroy();   // off the VPN manager's listeners, which outlive the test
    }

    @Test
    public void theAppVersionListDecides() throws Exception {
        String md5 = placeApk();
        // The app's version is 16. "16" and "10-20,22" include it (10 to 20 covers 16), "17" and
        // "1-15,17-30" skip it, and an empty list offers no update.
        String[][] cases = {{"16", "true"}, {"10-20,22", "true"}, {"17", "false"}, {"1-15,17-30", "false"}, {"", "false"}};
        for (String[] c : cases) {
            // No pop time has been recorded yet, so the 60-minute interval does not block, and
            // app_ver alone decides each case.
            store(md5, c[0], false, 60);
            // The case's app_ver doubles as the assertion message, so a failure names the case.
            assertEquals(c[0], Boolean.parseBoolean(c[1]), UpdateHelper.getInstance().canUpdate());
        }
    }

    @Test
    public void afterTheDialogWasShownTheIntervalHoldsItBackUnlessForced() throws Exception {
        String md5 = placeApk();
        store(md5, "16", false, 60);
        // Recording a pop now puts the 60-minute interval in force, so an unforced config is held
        // back while a forced one still passes.
        AppSettings.saveLastPopUpdateTime();
        assertFalse(UpdateHelper.getInstance().canUpdate());
        store(md5, "16", true, 60);
        assertTrue(UpdateHelper.getInstance().canUpdate());

        store(md5, "16", false, 60);
        // A pop 61 minutes ago is past the 60-minute interval, so the unforced config may be
        // offered again.
        SharedPrefs.putLong(AppSettings.KEY_LAST_POP_UPDATE_TIME, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(61));
        assertTrue(UpdateHelper.getInstance().canUpdate());
        store(md5 + "0", "16", true, 60); // an APK that does not match is not offered, even forced
        assertFalse(UpdateHelper.getInstance().canUpdate());
    }

    private static String placeApk() throws IOException {
        // Three bytes stand where the downloaded APK is looked for; their MD5 becomes apk_md5, so
        // the file need not be a real APK for these rules.
        File apk = new File(UpdateHelper.buildApkPath(URL));
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{1, 2, 3});
        }
        return FileUtil.getFileMd5(apk);
    }

    /** The config as the module API delivers it. */
    private static void store(String md5, String appVer, boolean force, long interval) throws JSONException {
        JSONObject data = new JSONObject().put("enable", true).put("update_info", "1. fixes").put("jumpurl", URL)
                .put("apk_md5", md5).put("package_name", "com.talrobex.gallara").put("app_ver", appVer)
                .put("force_update", force).put("interval_time", interval);
        // errno 0 with a data object is the success shape, and onResult(true, ...) makes it the
        // current config.
        new UpdateConfigHandler().onResult(true, new JSONObject().put("errno", 0).put("data", data));
    }
}
