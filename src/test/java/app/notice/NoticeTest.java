/*
 * Checks NoticeManager from config to dialog. The notice config is fetched or saved and its image
 * cached as a file. showNotice opens a NoticeDialog whose cover tap dismisses it and starts the
 * activity named in H5_url. canShowNotice gates repeats by the show interval and by the new-user
 * flag, which SplashActivity launches advance. NoticeManager keeps static state, cachedNotice and
 * downloading, that freshState clears before each test so one test's notice or pending download
 * does not leak into the next.
 */
package app.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import app.dialog.NoticeDialog;
import app.prefs.SharedPrefs;
import app.remoteconfig.ModuleApiClient;
import app.remoteconfig.RemoteConfigApi;
import app.zenberia.AppSettings;

import com.talrobex.gallara.R;
import com.talrobex.gallara.TestSupport;
import com.talrobex.gallara.ui.activity.SplashActivity;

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
import org.robolectric.shadows.ShadowDialog;

/** The notice: the server's config and image, the dialog, its tap target, and when it may come back. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends TestSupport {
    /**
     * Image URL used by store(); its cache file is written before the config is saved, so the
     * notice is ready without any download.
     */
    private static final String IMG = "http://127.0.0.1:9/files/n.png";

    @Before
    public void freshState() {
        NoticeManager.cachedNotice = null;
        NoticeManager.downloading = false;
    }

    @Test
    public void theServersNoticeIsShownAndATapOpensItsActivity() {
        ModuleApiClient.getInstance().fetchModule(new RemoteConfigApi.NoticeConfigTask());
        await(() -> NoticeManager.getNoticeModule() != null
                && NoticeManager.getImageFile(NoticeManager.getNoticeModule().noticeImgUrl).length() > 0);
        Robolectric.buildActivity(SplashActivity.class).create(); // second launch: no longer a new user
        Robolectric.buildActivity(SplashActivity.class).create();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] dismissed = {false};
        // showNotice returns true when it shows the dialog; the listener records the dismissal
        // that the cover tap triggers.
        assertTrue(NoticeManager.showNotice(activity, d -> dismissed[0] = true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NoticeDialog && dialog.isShowing());
        dialog.findViewById(R.id.iv_cover).performClick();
        await(() -> dismissed[0]);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.talrobex.gallara.ui.activity.VipPurchaseActivity", next.getComponent().getClassName());
        assertEquals("notice", next.getStringExtra("from"));
    }

    @Test
    public void theNoticeComesBackOnlyAfterItsInterval() throws Exception {
        store(60, false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(NoticeManager.showNotice(activity, null));
        assertFalse(NoticeManager.showNotice(activity, null));
        // The false second call shows the first call recorded the show time; moving that time back
        // 61 minutes passes the 60-minute interval.
        SharedPrefs.putLong(AppSettings.KEY_LAST_NOTICE_SHOW_TIME, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(61));
        assertTrue(NoticeManager.canShowNotice());

        store(0, false); // interval 0: once only
        assertFalse(NoticeManager.canShowNotice());
    }

    @Test
    public void aNewUserIsSparedTheNoticeOnTheFirstLaunch() throws Exception {
        store(60, true);
        // With the new-user shield on, the first launch still counts as a new user and blocks the
        // notice; the second launch lifts the block.
        Robolectric.buildActivity(SplashActivity.class).create();
        assertFalse(NoticeManager.canShowNotice());
        Robolectric.buildActivity(SplashActivity.class).create();
        assertTrue(NoticeManager.canShowNotice());
    }

    @Test
    public void afterAFailedImageLoadTheNextDownloadRuns() {
        // The missing file makes this download fail; the next call must still run, so downloading
        // has to be cleared on failure.
        NoticeManager.downloadImage(server.baseUrl() + "/files/none");
        await(() -> !NoticeManager.downloading);
        String img = server.baseUrl() + "/files/notice_retry.png";
        NoticeManager.downloadImage(img);
        await(() -> NoticeManager.getImageFile(img).length() > 0);
    }

    /** A notice config whose image is already on disk. */
    private static void store(int interval, boolean shieldNewUser) throws JSONException, IOException {
        // One byte is enough for the cached image file to have a non-zero length.
        try (FileOutputStream out = new FileOutputStream(NoticeManager.getImageFile(IMG))) {
            out.write(new byte[]{1});
        }
        // show_interval_again is read in minutes, as the 61-minute step in the interval test
        // shows.
        NoticeManager.saveNotice(new JSONObject().put("notice_switch", 1).put("index_notice_img_url", IMG)
                .put("H5_url", "x://com.talrobex.gallara.ui.activity.VipPurchaseActivity?from=notice")
                .put("show_interval_again", interval).put("new_user_is_shield", shieldNewUser));
    }
}
