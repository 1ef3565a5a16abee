/*
 * Robolectric tests of single-file downloads against StubServer, which serves the same 300,000
 * random bytes in every test. Some tests run a DownloadItem through DownloadManager's image task
 * and wait on the Result callback. Others drive a FlashGetTask directly and collect its errors in
 * Errors. Files live under the app's files directory, with one subfolder per test id.
 */
package app.download3;

import static com.talrobex.gallara.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.stream.Stream;

import app.download2.DownloadItem;
import app.download2.FlashGetTask;
import app.util.CryptoUtils;
import stubs.server.StubServer;

/** Single files (images, the update APK) through the OkHttp downloader (FlashGetTask), from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SingleFileDownloadTest {
    private StubServer server;
    private final byte[] content = new byte[300_000];

    @Before
    public void setUp() {
        // A fixed seed makes the content the same on every run, so a failure repeats.
        new Random(4).nextBytes(content);
        server = StubServer.start();
        server.putFile("pic.bin", content);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resumedDownloadAppendsToTheTempFile() throws Exception {
        File dest = file("resume/pic.bin");
        // A .tmp file next to the target, holding the first 100,000 bytes, plays an interrupted
        // earlier run. The finished file must still equal all 300,000 bytes, and existed being
        // false shows it was downloaded, not skipped.
        write(new File(dest.getPath() + ".tmp"), Arrays.copyOf(content, 100_000));

        Result result = download("resume", dest, null);

        assertEquals("finished", result.state);
        assertFalse(result.existed);
        assertArrayEquals(content, Files.readAllBytes(dest.toPath()));
        // The temp file is gone once the download completes.
        assertFalse(new File(dest.getPath() + ".tmp").exists());
    }

    @Test
    public void fileWhoseMd5MatchesIsSkippedAndOtherwiseFetchedAgain() throws Exception {
        String md5 = CryptoUtils.md5Bytes(content);
        File same = file("same/pic.bin");
        write(same, content);
        // When the md5 matches, the manager reports existed as true instead of fetching the file
        // again.
        Result skipped = download("same", same, md5);
        assertEquals("finished", skipped.state);
        assertTrue(skipped.existed);

        File stale = file("stale/pic.bin");
        write(stale, new byte[]{1, 2, 3});
        // A file whose md5 differs is replaced by a full download.
        Result fetched = download("stale", stale, md5);
        assertEquals("finished", fetched.state);
        assertFalse(fetched.existed);
        assertArrayEquals(content, Files.readAllBytes(stale.toPath()));
    }

    @Test
    public void aStopAfterACellularStopIsReportedAsTheUsersAbort() {
        Errors errors = new Errors();
        FlashGetTask task = task("cell", errors);
        // The task is set to stop on a cellular connection, and the first start reports
        // CellularWarningException.
        task.stopOnCellular();
        task.start();
        // After requestStop, the second start is reported as UserAbortException rather than
        // another cellular warning.
        task.requestStop();
        task.start();

        assertTrue(errors.get(0) instanceof FlashGetTask.CellularWarningException);
        assertTrue(errors.get(1) instanceof FlashGetTask.UserAbortException);
    }

    @Test
    public void aTempFileRemovedMidDownloadIsLeftClosed() throws IOException {
        Errors errors = new Errors();
        FlashGetTask task = task("gone", errors);
        // Deletes the temp file once any data has arrived, so the download loses its file partway
        // through.
        errors.onProgress = () -> new File(task.tempPath).delete();
        task.start();

        // Exactly one error is reported for the lost file; the assertions right after start rely
        // on the run being over when start returns.
        assertEquals(1, errors.size());
        // Lists this process's open descriptors through Linux's /proc/self/fd. None may still
        // point at the deleted temp file, which shows the stream was closed after the error.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse(fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().contains("gone/pic.bin.tmp");
                } catch (IOException e) {
                    return false; // the listing's own descriptor, closed by now
                }
            }));
        }
    }

    private FlashGetTask task(String id, Errors errors) {
        String url = server.baseUrl() + "/files/pic.bin?t=" + id;
        // Built directly rather than through DownloadManager, with its target at id/pic.bin under
        // the files directory, so the test calls start itself.
        FlashGetTask task = new FlashGetTask(new DownloadItem(id, url, file(id + "/pic.bin").getPath(), false, null));
        task.addListener(errors);
        return task;
    }

    private Result download(String id, File dest, String md5) {
        Result result = new Result();
        // the manager keeps one item per url: a query keeps each test's url apart
        String url = server.baseUrl() + "/files/pic.bin?t=" + id;
        // result is the TaskCallback that records the outcome.
        DownloadItem item = DownloadManager.getInstance().createImageTask(id, url, md5, dest.getPath(), false, result);
        DownloadManager.getInstance().startImageTask(item);
        // Waits until onFinish or onError has set a state.
        await(() -> result.state != null);
        return result;
    }

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    private static void write(File file, byte[] bytes) throws IOException {
        // Creates the test's subfolder first, because FileOutputStream does not create parent
        // directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** The errors a task reports; onProgress runs on each progress past 0. */
    static class Errors extends ArrayList<Throwable> implements FlashGetTask.DownloadListener {
        /**
         * Does nothing by default; a test swaps in its own action.
         */
        Runnable onProgress = () -> { };

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(float percent) {
            if (percent > 0) {
                onProgress.run();
            }
        }

        @Override
        public void onDone() {
        }

        @Override
        public void onError(Throwable e) {
            add(e);
        }
    }

    static class Result implements DownloadManager.TaskCallback {
        /**
         * volatile because the callback may set these fields on a thread other than the one
         * polling in await.
         */
        volatile String state;
        volatile boolean existed;

        @Override
        public void onStart(String id) {
        }

        @Override
        public void onFinish(String id, String path, boolean isExisted) {
            existed = isExisted;
            state = "finished";
        }

        @Override
        public void onProgress(String id, String progress) {
        }

        @Override
        public void onError(String id) {
            state = "error";
        }
    }
}
