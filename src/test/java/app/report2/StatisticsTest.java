/*
 * Checks that statistics events travel from StatisticsReporter to the local test server's collect
 * endpoint, carrying their parameters. Each test starts the server, resets shared state and drops
 * the reporter singleton, and the server is stopped afterwards. Sending depends on the accepted
 * agreement recorded in AppSettings. Before that, events stay in the reporter's pending queue with
 * a backoff set, and the first event after acceptance sends them all in order. The daily service
 * report scheduled by the agreed start-up is sent once per day, and its success timestamp is the
 * signal the test waits on.
 */
package app.report2;

import static com.talrobex.gallara.TestSupport.await;
import static com.talrobex.gallara.TestSupport.reset;
import static com.talrobex.gallara.TestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import app.config2.AppStatePrefs;
import app.config2.ChannelConfig;
import app.prefs.SharedPrefs;
import app.report.ReportManager;
import app.util.AppUtils;
import app.zenberia.AppSettings;

import com.talrobex.gallara.application.SuperBoostApplication;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** Statistics events reach the stand-in backend's /collect with their parameters. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = start();
        reset();
        // Dropping the singleton discards any pending queue, backoff or working flag left by an
        // earlier test.
        StatisticsReporter.instance = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anEventArrivesAtTheServerWithItsParameters() {
        AppSettings.setShowAppAcceptDialog(true);
        StatisticsReporter reporter = StatisticsReporter.getInstance();
        // The array entries become ex1 and ex2 in order; the space in "a b" checks that values
        // arrive intact.
        reporter.sendStatisticWithArray("main", "main_boost_status", new String[]{"a b", "2"}, false);
        await(() -> reporter.pending.isEmpty()); // the server records the event before it answers

        Map<String, String> e = server.events().get(0);
        assertEquals("main_boost_status", e.get("action"));
        assertEquals("main", e.get("type"));
        assertEquals("a b", e.get("ex1"));
        assertEquals("2", e.get("ex2"));
        // appver carries the app's version code, which is 16 in this build.
        assertEquals("16", e.get("appver"));
        assertEquals(ChannelConfig.currentChannel, e.get("channel"));
        assertEquals(Build.MODEL, e.get("model"));
        assertEquals("apse", e.get("area"));
    }

    @Test
    public void theAgreedStartUpSendsTheDailyServiceReportOnce() {
        AppSettings.setShowAppAcceptDialog(true);
        SuperBoostApplication.initAgreedServices(); // ReportManager.start: the first check runs after 5 s
        // The success timestamp is written once the report has gone out, so a nonzero value means
        // the server already holds the event.
        await(() -> SharedPrefs.getLong(AppStatePrefs.NOTIFY_SUCC_TIMESTAMP_KEY, 0) > 0);

        Map<String, String> e = server.events().get(0);
        assertEquals("service", e.get("action"));
        assertEquals("app_env", e.get("type"));
        assertEquals(AppUtils.formatDate(new Date()), e.get("ex1"));
        ReportManager.getInstance().reportPending(); // the same day: not again
        assertEquals(1, server.events().size());
    }

    @Test
    public void eventsWaitForTheAgreementAndGoOutWithTheNextOne() {
        StatisticsReporter reporter = StatisticsReporter.getInstance();
        ReportManager.getInstance().reportAppOpen();
        // backoffMillis above zero with working false means the run ended and kept the event
        // queued without sending it.
        await(() -> reporter.backoffMillis > 0 && !reporter.working); // the run held it back
        assertTrue(server.events().isEmpty());
        assertEquals(1, reporter.pending.size());

        AppSettings.setShowAppAcceptDialog(true);
        StatisticsReporter.getInstance().sendStatisticWithExtra("self_update", "self_update_show", "normal", false);
        // Two events arrive: the held app_open first, then the new one, so the queue drains in
        // order once sending is allowed.
        await(() -> server.events().size() == 2);
        List<Map<String, String>> events = server.events();
        assertEquals("app_open", events.get(0).get("action"));
        assertEquals("normal", events.get(1).get("ex1"));
    }
}
