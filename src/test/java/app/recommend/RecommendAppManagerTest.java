/*
 * Drives the featured-app download rules of RecommendAppManager under Robolectric. setUp stores a
 * featured-app JSON config in AppSettings, clears the static manager instance and the cached
 * download directory, and reads the featured app back, so every test starts from that config. Each
 * test then sets the network type and free space through shadows and calls startDownload. The
 * tests check that a space shortfall goes to the size callback before anything is queued, and that
 * mobile data raises a confirm dialog instead of queueing. A last test checks that a PNG recorded
 * under the banner position decodes through loadIconBitmap.
 */
package app.recommend;

import static com.talrobex.gallara.TestSupport.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.download3.ApkStorage;
import app.download4.DownloadManager;
import app.zenberia.AppSettings;

/** The featured app's download rules: space first, then network and the mobile-data confirm. */
@RunWith(RobolectricTestRunner.class)
public class RecommendAppManagerTest {
    private static final String PKG = "com.stub.featured";
    private NewAppAddItemModel app;

    @Before
    public void setUp() {
        // total_size 500 is the amount the space check weighs against free space. The apk and obb
        // URLs only have to be present, since both download tests end before a group is queued.
        AppSettings.setMainRecMainConfig("{\"name\":\"Featured\",\"package_name\":\"" + PKG + "\",\"version\":2,"
                + "\"total_size\":500,\"apk_url\":[\"http://127.0.0.1:9/files/featured.apk\"],"
                + "\"obb_url\":[\"http://127.0.0.1:9/files/main.2.obb\"]}");
        // The manager and the download directory live in statics that outlive a test, so without
        // these resets the featured app could come from an earlier test's config.
        RecommendAppManager.instance = null;
        ApkStorage.downloadDir = null;
        app = RecommendAppManager.getInstance().getFeaturedApp();
    }

    @Test
    public void downloadRefusesWhenSpaceIsShort() {
        network(ConnectivityManager.TYPE_WIFI);
        // ShadowStatFs counts 4096-byte blocks, so 256 blocks make 1 MB and 100 * 256 blocks leave
        // 100 MB, short of the 500 required.
        ShadowStatFs.registerStats("/", 100 * 256, 100 * 256, 100 * 256); // 100 MB free
        List<Long> asked = new ArrayList<>();

        // A null activity is enough here because the space check fails before any dialog would
        // need a window.
        assertFalse(RecommendAppManager.getInstance().startDownload(app, asked::add, null));

        assertEquals(500L, (long) asked.get(0)); // MB still needed, for the "not enough space" message
        assertNull(DownloadManager.getInstance().getGroup(PKG));
    }

    @Test
    public void mobileDataAsksBeforeQueueing() {
        network(ConnectivityManager.TYPE_MOBILE);
        // 1 << 20 blocks of 4096 bytes leave 4 GB free, so space passes and only the mobile-data
        // rule can hold the download back.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The activity gives the confirm dialog a window; the size callback is ignored because
        // space is sufficient.
        RecommendAppManager.getInstance().startDownload(app, size -> { }, activity);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Queueing waits for the user's answer, so no group exists while the dialog is showing.
        assertNull(DownloadManager.getInstance().getGroup(PKG));
    }

    /** The main screen decodes the banner cached by an earlier start (as a device draws, natively). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCachedBannerDecodesOnALaterStart() throws Exception {
        // Writes an 8x4 PNG into the files directory and records its path under mainBgAdPos, as an
        // earlier start would have left it.
        File banner = new File(RuntimeEnvironment.getApplication().getFilesDir(), "banner.png");
        try (FileOutputStream out = new FileOutputStream(banner)) {
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppSettings.setRcmdCustomImgPath(RecommendAppManager.mainBgAdPos, banner.getPath());

        // A width of 8 matches the written PNG, so loadIconBitmap found the path stored for that
        // position and decoded the file itself.
        assertEquals(8, RecommendAppManager.loadIconBitmap(RecommendAppManager.mainBgAdPos).getWidth());
    }
}
