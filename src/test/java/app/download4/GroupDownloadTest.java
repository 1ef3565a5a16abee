/*
 * Drives an app's APK and OBB through the group download, from the model RecommendAppManager
 * builds out of settings JSON to the files on disk. A StubServer serves both files, and
 * RecommendAppManager starts the download. DownloadManager's bound service then runs the group,
 * whose records, statuses and finished files are checked along with the VirtualCore install and
 * the completion notification. setUp must run before each test so the server, free space, Wi-Fi
 * state and the service binding exist. tearDown pauses every task and releases the manager, so no
 * task or binding carries into the next test.
 */
package app.download4;

import static com.talrobex.gallara.TestSupport.await;
import static com.talrobex.gallara.TestSupport.bindDownloadService;
import static com.talrobex.gallara.TestSupport.network;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;

import com.elrozo.virtual.client.core.VirtualCore;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.talrobex.gallara.TestSupport;
import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import app.download3.ApkStorage;
import app.recommend.RecommendAppManager;
import app.remoteconfig.ModuleApiClient;
import app.remoteconfig.RemoteConfigApi;
import app.util2.ItemActionHelper;
import app.util2.StringUtils;
import app.zenberia.AppPackageManager;
import app.zenberia.AppSettings;
import stubs.server.GoogleBundle;
import stubs.server.StubServer;

/** The featured app's APK + OBB group through FileDownloader, its records, and the install. */
@RunWith(RobolectricTestRunner.class)
public class GroupDownloadTest {
    /**
     * Package of the app that featured() describes; setUp serves an APK for it as game.apk with
     * version 3, matching the "version":3 in the featured config.
     */
    private static final String PKG = "com.stub.game";
    private StubServer server;
    /**
     * Bytes of the OBB that featured() last put on the server; the pause test compares the
     * finished file against them and uses their length as the upper bound of the paused progress.
     */
    private byte[] obb;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.start(); // the app's module API too
        server.putFile("game.apk", GoogleBundle.apk(PKG, 3));
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // 4 GB free everywhere
        // Reports a Wi-Fi connection to the code under test before any download is started.
        network(ConnectivityManager.TYPE_WIFI);
        bindDownloadService();
    }

    @After
    public void tearDown() {
        // Pausing first stops any task still running, for example after a failed assertion, before
        // the service is unbound below.
        DownloadManager.getInstance().getService().pauseAll();
        DownloadManager.getInstance().release(); // unbinds, so the next test binds its own service
        server.stop();
    }

    /**
     * Serves random OBB bytes under obbName, writes a featured-app config pointing at both files,
     * and returns the model built from it. The Random is seeded with the size, so one size always
     * gives the same bytes. total_size is the size shifted right by 20, whole MB rounded down: 48
     * << 20 gives 48, and 1000 bytes gives 0.
     */
    private NewAppAddItemModel featured(String obbName, int obbSize) {
        obb = new byte[obbSize];
        new Random(obbSize).nextBytes(obb);
        server.putFile(obbName, obb);
        AppSettings.setMainRecMainConfig("{\"name\":\"Stub Game\",\"package_name\":\"" + PKG + "\",\"version\":3,"
                + "\"total_size\":" + (obbSize >> 20) + ",\"apk_url\":[\"" + server.baseUrl() + "/files/game.apk\"],"
                + "\"obb_url\":[\"" + server.baseUrl() + "/files/" + obbName + "\"]}");
        // Clearing the singleton makes getInstance() build a new manager that reads the config
        // just written instead of one cached earlier.
        RecommendAppManager.instance = null;
        ApkStorage.downloadDir = null; // a folder of an earlier test's sandbox otherwise
        return RecommendAppManager.getInstance().getFeaturedApp();
    }

    @Test
    public void theServersAppWithApkAndObbDownloadsAsOneGroupThatIsRecordedAndInstalled() throws Exception {
        // Stub Chat as the server lists it: an APK and an OBB the server makes, total_size in MB.
        String pkg = "com.example.stubchat";
        // Fetches the recommend list from the server's module API; the await below holds until the
        // list saved in AppSettings contains the package.
        ModuleApiClient.getInstance().fetchModule(new RemoteConfigApi.AppRecommendListTask(null));
        await(() -> AppSettings.getRecommendAppList().contains(pkg));
        RecommendAppManager.instance = null;
        ApkStorage.downloadDir = null;
        // findAppInList returns null until the freshly built manager has the list loaded, hence
        // the await before reading the model.
        await(() -> RecommendAppManager.getInstance().findAppInList(pkg) != null);
        NewAppAddItemModel app = RecommendAppManager.getInstance().findAppInList(pkg);
        assertEquals(2, app.totalSize); // an APK of some hundred bytes and a 1 MB OBB, rounded up

        // The single await below covers both downloads and the install, since the model only
        // reaches INSTALLED after all of them.
        RecommendAppManager.getInstance().startDownload(app, null, null);
        await(() -> app.state == NewAppAddItemModel.State.INSTALLED);

        // createObbTaskItem is used here only to derive the target path; the expected name follows
        // main.<version>.<package>.obb with version 3.
        File obbFile = new File(ItemActionHelper.createObbTaskItem(pkg, app.oobDownloadUrls.get(0)).targetPath);
        assertEquals("main.3.com.example.stubchat.obb", obbFile.getName());
        // The server generates this OBB, so the file is compared with a fresh fetch of the same
        // URL rather than with known bytes.
        assertArrayEquals(new URL(app.oobDownloadUrls.get(0)).openStream().readAllBytes(),
                Files.readAllBytes(obbFile.toPath()));
        List<DownloadRecord> records = DownloadManager.getInstance().getRecords(pkg);
        // One record each for the APK and the OBB.
        assertEquals(2, records.size());
        for (DownloadRecord record : records) {
            assertEquals(FileDownloadStatus.completed, record.getStatus());
            assertTrue(new File(record.getTargetFilePath()).isFile());
            // queryStatus, keyed by package, URL and path, must agree with the stored record.
            assertEquals(record.getStatus(), DownloadManager.getInstance().queryStatus(
                    pkg, record.getUrl(), record.getTargetFilePath()));
        }
        // The lookup takes the URL-encoded form, the same form the pause test uses for the OBB
        // record.
        assertNotNull(DownloadManager.getInstance().getRecord(pkg, StringUtils.urlEncode(app.downloadUrl)));
        assertTrue(VirtualCore.get().isAppInstalled(pkg));
        assertEquals(3, VirtualCore.get().getPackageSetting(pkg).versionCode);
        assertNotNull(AppPackageManager.getInstance().findApp(pkg));
        Notification done = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(DownloadNotifications.COMPLETE_ID);
        assertEquals("Stub Chat downloaded", done.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pausedGroupResumesAndFinishesTheFileWhole() throws Exception {
        // 48 MB gives the await below time to see partial progress and pause before the file
        // completes.
        NewAppAddItemModel app = featured("patch.3.obb", 48 << 20);
        File obbFile = new File(ItemActionHelper.createObbTaskItem(PKG, app.oobDownloadUrls.get(0)).targetPath);
        RecommendAppManager.getInstance().startDownload(app, null, null);
        // The id FileDownloader derives from the encoded URL and the target path; it must match
        // the task's own id for getSoFar to report this download.
        int obbTask = com.liulishuo.filedownloader.util.FileDownloadUtils.generateId(
                StringUtils.urlEncode(app.oobDownloadUrls.get(0)), obbFile.getPath());
        // Waits for the first bytes, so the pause hits a running download rather than a queued
        // one.
        await(() -> DownloadManager.getInstance().getService().getSoFar(obbTask) > 0);

        // the row's pause action
        DownloadManager.getInstance().getService().pause(DownloadManager.getInstance().getGroup(PKG));
        await(() -> DownloadManager.getInstance().getGroup(PKG) == null);
        await(() -> FileDownloadServiceProxy.getImpl().isIdle()); // its connections have stopped
        // the paused state and the bytes so far are in the OBB's record
        String obbUrl = StringUtils.urlEncode(app.oobDownloadUrls.get(0));
        await(() -> DownloadManager.getInstance().getRecord(PKG, obbUrl).getStatus() == FileDownloadStatus.paused);
        long soFar = DownloadManager.getInstance().getRecord(PKG, obbUrl).getSoFar();
        assertTrue(soFar > 0 && soFar < obb.length);
        // FileDownloader writes to a temporary file until completion, so the target path stays
        // absent while paused.
        assertFalse(obbFile.exists());

        // the row's resume action: only the unfinished OBB is queued again, and it ends whole
        RecommendAppManager.getInstance().startDownload(app, null, null);
        // A count of 1 relies on the APK's record already being completed, so only the OBB is
        // queued.
        assertEquals(1, DownloadManager.getInstance().getGroup(PKG).getItemCount());
        await(() -> obbFile.isFile());
        // The whole file equals the served bytes, so resuming from soFar lost or duplicated
        // nothing.
        assertArrayEquals(obb, Files.readAllBytes(obbFile.toPath()));
    }

    @Test
    public void itemWithoutTargetPathDoesNotKeepTheGroupFromCompleting() throws Exception {
        NewAppAddItemModel app = featured("small.obb", 1000);
        DownloadGroup group = new DownloadGroup();
        group.setPackageName(PKG);
        group.addItem(ItemActionHelper.createObbTaskItem(PKG, app.oobDownloadUrls.get(0)));
        // An item with no target path sits beside a normal one; the group must still finish and
        // report no error.
        group.addItem(new DownloadGroup.TaskItem()); // no target path: no task is queued for it
        DownloadManager.getInstance().getService().startDownload(group);
        // The group leaving the manager signals it has finished, after which its completion flags
        // are read.
        await(() -> DownloadManager.getInstance().getGroup(PKG) == null);
        assertTrue(group.isAllCompleted());
        assertFalse(group.hasError);
    }
}
