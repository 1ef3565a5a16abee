/*
 * Collects single-case tests for utility classes under Robolectric, each building its input in the
 * cache directory or through Android shadows. They cover the daily log moving to the current day's
 * file, and average battery current read from BatteryManager with a uevent file fallback. They
 * also cover phone numbers per slot, a JsBridge task that runs after its callback reference is
 * cleared, and unzip closing its archive. The rest check an empty channel, duration and day-count
 * math in a zone ahead of UTC, and round-tripping scrambled and escaped text. Tests that swap the
 * uevent file or the default zone put them back.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.log.LogFileConfig;
import app.util2.DeviceInfo;
import app.util2.FileUtil;
import app.util2.JsBridge;
import app.util2.StringUtils;
import app.util2.TimeFormatter;

import com.talrobex.gallara.network.model.SliderAuthCodeResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The utilities' and the log file's rules. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void dailyLogMovesToTheNewDaysFile() throws IOException {
        File dir = new File(context.getCacheDir(), "log");
        LogFileConfig config = new LogFileConfig.DailyLogConfig(dir.getPath(), "t", ".log");
        assertTrue(dir.mkdirs());
        // The process started on an earlier day and is still logging.
        config.currentFile = new File(dir, "t-2000-01-01.log");
        // The old day's file must exist so getLogFilePath sees a current file dated another day.
        assertTrue(config.currentFile.createNewFile());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The path must switch to today's name rather than keep writing to the earlier day's file.
        assertEquals(new File(dir, "t-" + today + ".log").getAbsolutePath(), config.getLogFilePath());
    }

    @Test
    public void averageCurrentInMilliampsWithSysfsFallback() throws IOException {
        File uevent = new File(context.getCacheDir(), "uevent");
        // The uevent value is in microamps, so 350000 divided by 1000 gives the expected 350 mA.
        Files.write(uevent.toPath(), "POWER_SUPPLY_CURRENT_AVG=350000\n".getBytes());
        BatteryUtils.ueventFile = uevent;
        // BatteryManager without the property answers Integer.MIN_VALUE.
        assertEquals(350, BatteryUtils.getAverageCurrent());
        shadowOf((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE, 2500000);
        // Once BatteryManager reports the property, its 2500000 wins over the file and likewise
        // divides by 1000 to 2500.
        assertEquals(2500, BatteryUtils.getAverageCurrent());
        // Resetting the static keeps the swapped file from reaching later tests.
        BatteryUtils.ueventFile = null;
    }

    @Test
    public void phoneNumbersLeaveOutSlotsWithoutANumber() {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000000");
        assertArrayEquals(new String[]{"13800000000"}, DeviceInfo.getPhoneNumbers());
    }

    @Test
    public void jsBridgeTaskRunsAfterThePagesReferenceIsCleared() {
        final String[] title = new String[1];
        JsBridge bridge = new JsBridge(new JsBridge.JsCallbackAdapter() {
            @Override
            public void setPageTitle(String t) {
                title[0] = t;
            }

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void showAuthCode(SliderAuthCodeResponse result) {
            }
        });
        bridge.setTitle("t");
        // Clearing callbackRef before the main looper runs the posted task checks that setTitle
        // still delivers the title.
        bridge.callbackRef.clear();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("t", title[0]);
    }

    @Test
    public void unzipClosesTheArchive() throws IOException {
        File zip = new File(context.getCacheDir(), "a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("a".getBytes());
        }
        assertTrue(FileUtil.unzipFile(zip, new File(context.getCacheDir(), "a")));
        Path path = zip.toPath().toRealPath();
        // Each entry in /proc/self/fd is a symlink to an open file, and none may point at the
        // archive once unzipFile has returned.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    assertFalse(path.equals(Files.readSymbolicLink(fd)));
                } catch (IOException closedMeanwhile) {
                    // not the archive
                }
            }
        }
    }

    @Test
    public void channelIsEmptyWithoutChannelFileOrMetaData() {
        // Clearing the cached value forces a fresh lookup; the test app has neither a channel file
        // nor metadata, so the result is empty.
        AppUtils.channel = null;
        assertEquals("", AppUtils.getChannel());
    }

    @Test
    public void durationsAndDayCountsInAZoneAheadOfUtc() {
        TimeZone zone = TimeZone.getDefault();
        // A zone ahead of UTC makes local noon and UTC midnight differ, so dayDiff is checked
        // against local calendar days.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // 65 seconds is one minute and five seconds, padded to two digits per field.
            assertEquals("00:01:05", TimeFormatter.formatDuration(65, TimeUnit.SECONDS));
            long dec31 = new GregorianCalendar(2023, 11, 31, 12, 0).getTimeInMillis();
            assertEquals(1, AppUtils.dayDiff(dec31, new GregorianCalendar(2024, 0, 1, 12, 0).getTimeInMillis()));
            // Counting from the last day of one year: 1 day to the new year, 366 through a leap
            // year, 365 through the next, giving 732.
            assertEquals(732, AppUtils.dayDiff(dec31, new GregorianCalendar(2026, 0, 1, 12, 0).getTimeInMillis()));
        } finally {
            // Restoring the default zone keeps later tests in the same JVM on their usual zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void scrambledAndEscapedTextKeepsEveryCharacter() throws IOException {
        // scrambleString yields one char per byte, so ISO-8859-1 recovers the scrambled bytes.
        // scrambleBytes with the same key 7 reverses them in place, and UTF-8 decoding must return
        // every non-ASCII character.
        byte[] back = CryptoUtils.scrambleString("中文 text", 7).getBytes("ISO-8859-1");
        CryptoUtils.scrambleBytes(back, 7);
        assertEquals("中文 text", new String(back, "UTF-8"));
        assertEquals("C:\\users\\中", StringUtils.decodeUnicodeEscapes("C:\\users\\\\u4e2d"));
    }
}
