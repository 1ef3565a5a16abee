/*
 * Robolectric tests of the account flow. Each test drives the real dialogs by setting editor text
 * and clicking, waits with await for the asynchronous work, and then checks PayPrefs, PayManager
 * and VipManager. codeSentDialog does the shared opening, from the slider page's JavaScript answer
 * to the code the server records. The tests share singletons and prefs, and each uses its own
 * phone number, so server.lastCode finds only that test's code.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import app.dialog.InviteCodeDialog;
import app.dialog.LoginDialog;
import app.dialog.LogoffDialog;
import app.ui.widget.VipManager;
import app.util2.JsBridge;

import com.talrobex.gallara.R;
import com.talrobex.gallara.TestSupport;
import com.talrobex.gallara.ui.dialog.AuthCodeVerifyDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Phone login, invite code, logout and account deletion against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest extends TestSupport {

    @Test
    public void loginWithTheServersCodeStoresTheSessionAndRunsTheTrialCountdown() {
        boolean[] success = new boolean[1];
        LoginDialog dialog = codeSentDialog("13800000001", () -> success[0] = true);
        // The code is read back from the server's record for that phone, as a user would read it
        // from the SMS.
        dialog.codeEditor.setText(server.lastCode("13800000001"));
        dialog.loginButton.performClick();
        // Login answers asynchronously; await waits until the listener has set the flag.
        await(() -> success[0]);

        assertFalse(dialog.isShowing());
        assertFalse(PayPrefs.getLoginUid().isEmpty());
        assertFalse(PayPrefs.getVipVerifyToken().isEmpty());
        assertEquals("13800000001", PayPrefs.getUserPhone());
        assertEquals(PayManager.VipStatus.TRIAL, PayManager.getInstance().getVipStatus());
        assertEquals(PayManager.VipStatus.TRIAL, PayPrefs.getUserVipState());
        // VipManager's state follows PayManager only after queued main-looper tasks run, so the
        // looper is drained before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(VipManager.VipState.FREE_TRIAL, VipManager.getInstance().getState());
        long left = VipManager.getInstance().remainingTime.getValue();
        // The remaining trial time in ms must lie between 7000 s and 7200 s: two hours at most,
        // with slack for time spent in the test.
        assertTrue(left > 7000_000L && left <= 7200_000L);
        // Advancing the main looper by 3 s must lower the countdown by at least 2 s, which shows
        // it ticks on that looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(VipManager.getInstance().remainingTime.getValue() <= left - 2000);
    }

    @Test
    public void aWrongCodeShowsTheServersErrorAndStoresNothing() {
        LoginDialog dialog = codeSentDialog("13800000002", () -> { });
        // Picks a code that surely differs from the one sent: 000000, unless that was the real
        // code, in which case 111111.
        String wrong = server.lastCode("13800000002").equals("000000") ? "111111" : "000000";
        dialog.codeEditor.setText(wrong);
        dialog.loginButton.performClick();
        // The wait matches the exact error message the server sent, shown as a toast.
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // The dialog stays open and every stored session value is still empty.
        assertTrue(dialog.isShowing());
        assertEquals("", PayPrefs.getLoginUid());
        assertEquals("", PayPrefs.getVipVerifyToken());
        assertEquals("", PayPrefs.getUserPhone());
        assertFalse(PayManager.getInstance().isLoggedIn());
    }

    @Test
    public void aRejectedInviteCodeShowsTheServersErrorAndOffersToSkipItAndTheLoginGoesOn() {
        boolean[] success = new boolean[1];
        LoginDialog dialog = codeSentDialog("13800000005", () -> success[0] = true);
        dialog.codeEditor.setText(server.lastCode("13800000005"));
        // The login code is valid, but the server rejects this invite code.
        dialog.inviteCodeEditor.setText("NO-SUCH-CODE");
        dialog.loginButton.performClick();
        // The rejection opens an InviteCodeDialog instead of finishing the login, and nothing is
        // stored yet.
        await(() -> ShadowDialog.getLatestDialog() instanceof InviteCodeDialog);
        assertEquals("邀请码无效", ShadowToast.getTextOfLatestToast());
        assertEquals("", PayPrefs.getLoginUid());

        // btn_jump skips the invite code, after which the login completes with the same phone
        // code.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_jump).performClick();
        await(() -> success[0]);
        assertTrue(PayManager.getInstance().isLoggedIn());
    }

    @Test
    public void theSliderPageKeepsLinksToOtherSitesOutOfItsBridgeView() {
        AuthCodeVerifyDialog slider = new AuthCodeVerifyDialog(Robolectric.buildActivity(Activity.class).setup().get());
        slider.show();
        slider.loadUrl("https://auth.example/verify.html");
        WebView view = slider.webView.webView;
        // Asks the page's WebViewClient about a link to another host; the last loaded URL staying
        // on the auth page shows that the link was not loaded.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://news.example/today.html");
        assertEquals("https://auth.example/verify.html", shadowOf(view).getLastLoadedUrl());
        // A URL on the same host is loaded, even with a query string.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://auth.example/verify.html?retry=1");
        assertEquals("https://auth.example/verify.html?retry=1", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void logoffConfirmStaysLockedForFiveSeconds() {
        LogoffDialog dialog = new LogoffDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        // At 4.9 s the confirm button still can't be clicked; 0.2 s later, past 5 s, it can.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(dialog.confirmButton.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(dialog.confirmButton.isClickable());
    }

    @Test
    public void logoutClearsTheSession() {
        // login comes from TestSupport and leaves a stored session behind.
        login("13800000003");
        boolean[] loggedOut = new boolean[1];
        PayManager.getInstance().setCallback(new CallbackAdapter() {
            @Override
            public void onLogout() {
                loggedOut[0] = true;
            }
        });

        PayManager.getInstance().logout();
        // The onLogout callback and the VipManager update arrive through the main looper, so it is
        // drained before checking.
        ShadowLooper.idleMainLooper();

        assertTrue(loggedOut[0]);
        assertFalse(PayManager.getInstance().isLoggedIn());
        assertEquals("", PayPrefs.getLoginUid());
        assertEquals(PayManager.VipStatus.NORMAL, PayManager.getInstance().getVipStatus());
        assertEquals(PayManager.VipStatus.NORMAL, PayPrefs.getUserVipState());
        assertEquals(VipManager.VipState.NO_LOGIN, VipManager.getInstance().getState());
    }

    @Test
    public void deletingTheAccountEndsTheSessionOnTheServer() {
        login("13800000004");
        String uid = PayPrefs.getLoginUid();
        String token = PayPrefs.getVipVerifyToken();
        boolean[] deleted = new boolean[1];
        PayManager.getInstance().cancelAccount(v -> {
            deleted[0] = true;
            return null;
        });
        await(() -> deleted[0]);
        assertFalse(PayManager.getInstance().isLoggedIn());

        // The old session, as another copy of the app still holds it: the server answers 403.
        PayPrefs.setLoginUid(uid);
        PayPrefs.setVipVerifyToken(token);
        // TRIAL is restored as well, so the test can see the 403 answer reset it to NORMAL.
        PayPrefs.setUserVipState(PayManager.VipStatus.TRIAL);
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        AccountRequests.fetchUserInfo(true, r -> {
            reply.set(r);
            return null;
        });
        await(() -> reply.get() != null);

        // The server must answer the revoked session with errno 403, and handling that answer must
        // clear the restored uid and VIP state again.
        assertEquals(403, reply.get().optInt("errno"));
        assertFalse(PayManager.getInstance().isLoggedIn());
        assertEquals("", PayPrefs.getLoginUid());
        assertEquals(PayManager.VipStatus.NORMAL, PayPrefs.getUserVipState());
    }

    /** A shown LoginDialog after the slider page's answer and the server's "SMS". */
    private static LoginDialog codeSentDialog(String phone, Runnable onSuccess) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginDialog dialog = new LoginDialog(activity);
        dialog.setLoginListener(new LoginDialog.LoginListener() {
            @Override
            public void onLoginSuccess() {
                onSuccess.run();
            }

            @Override
            public void onLoginCancel() {
            }
        });
        dialog.show();
        dialog.phoneEditor.setText(phone);
        // Tapping get-code first opens the slider verification page, whose URL is checked before
        // it is answered.
        dialog.getCodeView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://auth.example/verify.html",
                shadowOf(dialog.authCodeDialog.webView.webView).getLastLoadedUrl());
        // The page talks to the app through the JavaScript interface named native; calling
        // sendAuthInfo directly plays the page's answer.
        JsBridge page = (JsBridge) shadowOf(dialog.authCodeDialog.webView.webView).getJavascriptInterface("native");
        page.sendAuthInfo("{\"sessionid\":\"s1\",\"token\":\"t1\",\"sig\":\"g1\",\"scene\":\"nc_login\"}");
        // Waits both for the server to have issued a code and for the dialog's send label to show
        // text.
        await(() -> server.lastCode(phone) != null && !dialog.phoneSendLabel.getText().toString().isEmpty());
        assertNotEquals(null, server.lastCode(phone));
        // Past the click debouncer's 500 ms (app code reads the real clock).
        try {
            Thread.sleep(550);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return dialog;
    }

    /**
     * No-op PayCallback, so a test overrides only the events it checks.
     */
    private static class CallbackAdapter implements PayCallback {
        @Override
        public void onLoginNeeded() {
        }

        @Override
        public void onVipDataLoaded() {
        }

        @Override
        public void onLogout() {
        }

        @Override
        public void onVipStatusUpdated() {
        }
    }
}
