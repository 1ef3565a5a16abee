/*
 * Drives VipPurchaseActivity and VipPrivilegeActivity in Robolectric against the server object
 * inherited from TestSupport. It checks where products are laid out, what order reaches the
 * server, how payment answers are handled and whether a logged-out user is sent to login. Several
 * tests share unpaidOrder, which opens the screen, waits for the four products, picks the first
 * and taps pay so that the payment dialog is up. The reward-video test loads the incentive-ads
 * config before anything else; its showCount of 3 is the number of videos the loop then watches.
 * Each test that needs a user logs in under a different phone number.
 */
package com.talrobex.gallara.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import app.account.PayManager;
import app.ads.AdIds;
import app.ads.AdManager;
import app.ads.reward.CsjRewardAd;
import app.ads.reward.GdtRewardAd;
import app.ads.reward.RewardAd;
import app.dialog.LoginDialog;
import app.dialog.WatchAdDialog;
import app.remoteconfig.ModuleApiClient;
import app.remoteconfig.RemoteConfigApi;
import app.ui.widget.VipManager;
import app.util2.PayMethodHelper;
import app.zenberia.AppSettings;

import com.talrobex.gallara.TestSupport;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** VIP purchase, the privilege screen and free VIP time for reward videos, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest extends TestSupport {

    @Test
    public void theServersProductsAreListedAndAnUnpaidOrderEndsInTheContinueDialog() {
        login("13900000001");
        // After this the server holds one order for the first small-card product, and the payment
        // dialog is showing.
        VipPurchaseActivity screen = unpaidOrder();

        // The recommended product fills the large card; the others keep the server's order.
        assertEquals("3个月", screen.defaultTitle.getText().toString());
        assertEquals("78.00", screen.defaultPrice.getText().toString());
        // Together with the large card this places all three titles: the recommended 3-month
        // product is lifted out, leaving 1 month in itemOne and 12 months in itemThree.
        assertEquals("1个月", screen.itemOne.titleView.getText().toString());
        assertEquals("12个月", screen.itemThree.titleView.getText().toString());

        // lastOrder is the order the server recorded most recently; goods_id 101 is the 1-month
        // product that unpaidOrder clicked.
        Map<String, String> order = server.lastOrder();
        assertEquals("101", order.get("goods_id"));
        assertEquals("alipay", order.get("payway"));
        assertEquals("unpaid", order.get("status"));
        assertTrue(screen.payParams.contains(order.get("order_id")));   // what the SDK was given
        // Once the order exists the product dialog is closed and only the payment dialog remains.
        assertFalse(screen.payDialog.isShowing());
        // The payment dialog shows the clicked product's price, 30.00 for 1 month, not the 78.00
        // of the recommended card.
        assertEquals("30.00yuan", screen.paymentDialog.priceView.getText().toString());

        // "Payment finished" asks the server again: still unpaid.
        screen.paymentDialog.finishButton.performClick();
        await(() -> "Payment not completed".equals(ShadowToast.getTextOfLatestToast()));
        // An unpaid answer must neither grant VIP nor close the screen, so the user can still pay
        // and check again.
        assertFalse(PayManager.getInstance().isVip());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPaidOrderMakesTheUserVipAndThePrivilegeScreenShowsTheEndDate() {
        login("13900000002");
        VipPurchaseActivity screen = unpaidOrder();
        // The order is marked paid before the success message is posted, so the VIP check below
        // can only pass through the server's paid status.
        server.markPaid(server.lastOrder().get("order_id"));

        // The Alipay SDK's success answer, posted as runAlipayPayTask posts it.
        screen.handler.sendMessage(screen.handler.obtainMessage(VipPurchaseActivity.PAY_MESSAGE_WHAT,
                Collections.singletonMap("resultStatus", "9000")));
        // Both must hold: becoming VIP shows the state was refreshed, and finishing shows the
        // screen moved on to the privilege page.
        await(() -> PayManager.getInstance().isVip() && screen.isFinishing());

        // The Alipay success refreshed the state; it did not end the session.
        assertTrue(PayManager.getInstance().isLoggedIn());
        // The purchase screen starts VipPrivilegeActivity; building that activity from the same
        // intent gives the page the user lands on.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VipPrivilegeActivity.class.getName(), next.getComponent().getClassName());
        VipPrivilegeActivity privilege = Robolectric.buildActivity(VipPrivilegeActivity.class, next).setup().get();
        // The end date is today plus one calendar month, the length of the product bought: on the
        // 15th it reads the 15th of the next month, and on 31 January Calendar clamps it to the
        // last day of February.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 1);
        String expected = "到期时间 " + new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
        await(() -> expected.equals(privilege.expiredTimeView.getText().toString()));
        assertEquals(View.VISIBLE, privilege.expiredTimeView.getVisibility());
    }

    @Test
    public void withTheServersPayWaysWeChatIsPreselectedAndNeedsTheWeChatApp() {
        // Fetching pay methods before the screen opens means its product dialog is built from the
        // server's two pay ways.
        PayMethodHelper.fetchPayMethods(null);
        await(() -> PayMethodHelper.getPayMethods().size() == 2);
        login("13900000004");
        VipPurchaseActivity screen = Robolectric.buildActivity(VipPurchaseActivity.class).setup().get();
        // Four products must be loaded before itemTwo holds one to click.
        await(() -> screen.vipItems.size() == 4);
        screen.itemTwo.performClick();

        // getPayWayList answers ["1001", "1002"]: WeChat is listed first and checked.
        assertEquals(screen.payDialog.wechatItem, screen.payDialog.payContainer.getChildAt(0));
        assertTrue(screen.payDialog.wechatRadio.isChecked());
        // The Robolectric environment has no WeChat app installed, so paying ends in the
        // not-installed toast.
        screen.payDialog.payButton.performClick();
        await(() -> "您未安装微信，不支持微信支付".equals(ShadowToast.getTextOfLatestToast()));

        // The server still recorded an order with payway wechatpay, yet no WeChat payment is
        // marked as running and no payment dialog was built.
        assertEquals("wechatpay", server.lastOrder().get("payway"));
        assertFalse(screen.wxPaying);
        assertNull(screen.paymentDialog);
    }

    @Test
    public void aUserWhoIsNotLoggedInIsSentToLoginFirst() {
        VipPurchaseActivity screen = Robolectric.buildActivity(VipPurchaseActivity.class).setup().get();
        await(() -> screen.vipItems.size() == 4);
        // The order count taken before the tap shows that a logged-out tap creates no order.
        int orders = server.orders().size();

        screen.itemTwo.performClick();

        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(screen.payDialog);
        // The tap sets pendingLoginBuy instead of building the product dialog.
        assertTrue(screen.pendingLoginBuy);
        assertEquals(orders, server.orders().size());
    }

    @Test
    public void watchingTheRequiredRewardVideosRedeemsAnExchangeCodeForFreeTime() {
        // Loads the incentive-ads module; its showCount of 3 sets how many videos this test
        // watches before the reward.
        ModuleApiClient.getInstance().fetchModules(Arrays.asList(new RemoteConfigApi.IncentiveAdsConfigTask()));
        await(() -> AppSettings.getAdvertisementCache().showCount == 3);
        AdManager.getInstance().init(RuntimeEnvironment.getApplication());
        login("13900000003");
        // The remaining VIP time before any video, the baseline the reward is measured against.
        long trial = VipManager.getInstance().remainingTime.getValue();

        VipPurchaseActivity screen = Robolectric.buildActivity(VipPurchaseActivity.class).setup().get();
        // exchangeCode is a static field, read from the class rather than from this screen; the ad
        // container is clicked only after it and a loaded video are both present.
        await(() -> AdManager.getInstance().isRewardVideoLoaded() && !VipPurchaseActivity.exchangeCode.isEmpty());
        assertEquals(View.VISIBLE, screen.adContainer.getVisibility());

        screen.adContainer.performClick();
        // Rounds 1 and 2 each confirm the next video; the third completion is the one that redeems
        // the code.
        for (int watched = 1; watched < 3; watched++) {
            // Each completed video but the last asks for the next one.
            final int count = watched;
            // Each round waits until the watched count equals the round, the dialog is showing and
            // the next video has loaded, so confirming has a video to play.
            await(() -> AppSettings.getHasWatchedAdTimes() == count && screen.adDialog != null
                    && screen.adDialog.isShowing() && AdManager.getInstance().isRewardVideoLoaded());
            assertEquals(WatchAdDialog.WatchAdState.STATE_CONTINUE, screen.adDialog.getState());
            // Confirming in the continue state plays the next video.
            screen.adDialog.confirmView.performClick();
        }
        // After the third video the dialog is in the known state and the remaining time exceeds
        // the baseline by more than 3,000,000, a bound rather than an exact sum.
        await(() -> screen.adDialog.getState() == WatchAdDialog.WatchAdState.STATE_KNOWN
                && VipManager.getInstance().remainingTime.getValue() > trial + 3000_000L);

        // The server granted test_member_minutes (60) more; the next round waits the interval.
        assertTrue(AppSettings.getLastWatchedAdGetVipTime() > 0);
        assertFalse(app.ads.AdPolicy.isRewardVideoAllowed());
    }

    @Test
    public void aCachedRewardVideoRewardsTheListenerOfTheLatestLoad() {
        // The same scenario runs for both RewardAd implementations, the Csj one and the Gdt one.
        AdManager.getInstance().init(RuntimeEnvironment.getApplication());
        for (RewardAd ad : new RewardAd[]{new CsjRewardAd(AdIds.AdSlot2.REWARD_VIDEO, "reward_code", "vip"),
                new GdtRewardAd(AdIds.AdSlot2.REWARD_VIDEO, "reward_code", "vip")}) {
            List<String> rewarded = new ArrayList<>();
            // The first load caches a video; the test waits until it is ready before loading
            // again.
            ad.loadRewardAd(RuntimeEnvironment.getApplication(), rewardListener("first", rewarded));
            await(ad::isRewardAdReady);
            // A second load while a video is ready must attach this listener to the cached video
            // instead of keeping the first one.
            ad.loadRewardAd(RuntimeEnvironment.getApplication(), rewardListener("second", rewarded));
            ad.showRewardAd(Robolectric.buildActivity(Activity.class).setup().get());
            await(() -> !rewarded.isEmpty());
            // Equality with a one-element list also fails if the first listener is rewarded too or
            // the second is rewarded twice.
            assertEquals(Collections.singletonList("second"), rewarded);
        }
    }

    /**
     * Builds a RewardAdListener as a dynamic proxy that adds name to rewarded on onVideoComplete
     * and returns null from every other method, so only completed videos are recorded.
     */
    private static AdManager.RewardAdListener rewardListener(String name, List<String> rewarded) {
        return (AdManager.RewardAdListener) Proxy.newProxyInstance(AdManager.class.getClassLoader(),
                new Class<?>[]{AdManager.RewardAdListener.class}, (proxy, m, args) -> {
                    if (m.getName().equals("onVideoComplete")) {
                        rewarded.add(name);
                    }
                    return null;
                });
    }

    /** The purchase screen after the first product was paid with Alipay, which answered unpaid. */
    private static VipPurchaseActivity unpaidOrder() {
        VipPurchaseActivity screen = Robolectric.buildActivity(VipPurchaseActivity.class).setup().get();
        // Four items mean the server's products have arrived, so itemOne is filled before it is
        // clicked.
        await(() -> screen.vipItems.size() == 4);
        screen.itemOne.performClick();
        assertTrue(screen.payDialog.isShowing());
        screen.payDialog.payButton.performClick();
        await(() -> screen.paymentDialog != null && screen.paymentDialog.isShowing());
        return screen;
    }

    @Test
    public void withTwoRecommendedProductsTheFirstFillsTheLargeCard() throws Exception {
        // Reaches into the private modules JSON of the server object through reflection to edit
        // one product in place.
        java.lang.reflect.Field modules = stubs.server.StubServer.class.getDeclaredField("modules");
        modules.setAccessible(true);
        // The first getVipConfig entry is the 1-month product, as the assertions below show.
        com.google.gson.JsonObject first = ((com.google.gson.JsonObject) modules.get(server))
                .getAsJsonArray("getVipConfig").get(0).getAsJsonObject();
        // With this flag set, two products are recommended: the first of them must win the large
        // card, which pushes 3 months into itemOne.
        first.addProperty("is_recommend", true);
        try {
            VipPurchaseActivity screen = Robolectric.buildActivity(VipPurchaseActivity.class).setup().get();
            await(() -> screen.vipItems.size() == 4);
            assertEquals("1个月", screen.defaultTitle.getText().toString());
            assertEquals("3个月", screen.itemOne.titleView.getText().toString());
        } finally {
            // Resetting in finally keeps the edited JSON from reaching later uses of the same
            // server object, even when an assertion fails.
            first.addProperty("is_recommend", false);
        }
    }
}
