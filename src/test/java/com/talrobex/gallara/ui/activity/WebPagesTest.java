/*
 * Drives WebActivity, BuyAccountWebActivity and FeedbackActivity in Robolectric against the server
 * object from TestSupport, and the WeChat share handlers through a proxy IWXAPI. The WebActivity
 * tests read back the URL that Robolectric's WebView shadow last loaded and the JS interface
 * registered as native. The shop tests reach the shop through BuyAccountDispatchActivity, as
 * openShop does, and follow the count, the total and the order it sends. The feedback tests cover
 * the length refusal, a stored message, and an error answer fed straight to resultCallback.
 */
package com.talrobex.gallara.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.account.PayPrefs;
import app.share.ShareChannel;
import app.share.ShareNotifier;
import app.share.model.ImageContent;
import app.share.weixin.WeixinCircleHandler;
import app.share.weixin.WeixinHandler;
import app.util2.JsBridge;

import com.talrobex.gallara.R;
import com.talrobex.gallara.TestSupport;
import com.talrobex.gallara.ui.activity.feedback.FeedbackActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** In-app web page and its JS bridge, sharing to WeChat, the Google-account shop and feedback, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends TestSupport {

    @Test
    public void aPageOpensAtItsUrlWithItsTitleAndTheBridgeGivesItTheLoggedInUidAndToken() throws Exception {
        login("13900000001");
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                WebActivity.newIntent("http://app.example/invitation.html", "Invite")).setup().get();

        // newIntent was given an http URL but the page loads https, so the scheme is upgraded
        // before loading.
        assertEquals("https://app.example/invitation.html", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("Invite", ((TextView) page.findViewById(R.id.tv_nav_title)).getText().toString());
        // The bridge is taken from the WebView under the name native, the name a page's script
        // calls it by.
        JsBridge bridge = (JsBridge) shadowOf(page.webView).getJavascriptInterface("native");
        // getUserInfo returns a JSON string whose uid and token must match the stored login.
        JSONObject user = new JSONObject(bridge.getUserInfo());
        assertEquals(PayPrefs.getLoginUid(), user.getString("uid"));
        assertEquals(PayPrefs.getVipVerifyToken(), user.getString("token"));
        // Without this check the test would also pass when both the bridge and the prefs gave an
        // empty uid.
        assertFalse(user.getString("uid").isEmpty());
    }

    @Test
    public void aLinkToAnotherSiteOpensOutsideThePageThatHoldsTheBridge() {
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                WebActivity.newIntent("http://app.example/invitation.html", "Invite")).setup().get();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        assertEquals("https://app.example/invitation.html", shadowOf(page.webView).getLastLoadedUrl());
        // A link on the same host is loaded in place, with http upgraded to https like the first
        // URL.
        client.shouldOverrideUrlLoading(page.webView, "http://app.example/exchange.html");
        assertEquals("https://app.example/exchange.html", shadowOf(page.webView).getLastLoadedUrl());

        // A link to another host leaves the WebView on its page and goes to a started activity
        // with the original URL as its data, so that site never gets the bridge.
        client.shouldOverrideUrlLoading(page.webView, "https://news.example/today.html");
        assertEquals("https://app.example/exchange.html", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("https://news.example/today.html", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real bitmaps: scaling to the same size gives the same bitmap
    public void aSharedImageReachesWeChatWithItsThumbnailAndOnlyItsChannelHearsTheAnswer() throws Exception {
        // Writes a real 100x100 PNG for the share to read and make its thumbnail from.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "invite.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        List<ShareChannel> answered = new ArrayList<>();
        WeixinHandler chat = new WeixinHandler(RuntimeEnvironment.getApplication());
        WeixinHandler circle = new WeixinCircleHandler(RuntimeEnvironment.getApplication());
        // Both handlers get the same kind of proxy API, so a handler answering for a share it did
        // not send would show as a second entry in answered.
        for (WeixinHandler handler : new WeixinHandler[]{chat, circle}) { // WeChat as if installed
            // The proxy reports API version 0 and installed as true, records every sendReq
            // request, and returns null for any other method.
            handler.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                    (proxy, m, args) -> m.getName().equals("getWXAppSupportAPI") ? (Object) 0
                            : m.getName().equals("sendReq") ? sent.add((SendMessageToWX.Req) args[0])
                            : m.getName().equals("isWXAppInstalled") ? true : null);
            // Each callback records the channel it is given.
            handler.setCallback((channel, code, msg) -> answered.add(channel));
        }
        ImageContent image = new ImageContent();
        image.setPath(file.getPath());
        chat.share(image);
        // Non-empty thumbData shows the thumbnail was built from the file.
        assertTrue(sent.get(0).message.thumbData.length > 0);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The response carries the transaction of the request chat sent, so only the chat handler
        // may report it; the circle handler sent nothing.
        resp.transaction = sent.get(0).transaction;
        ShareNotifier.getInstance().notifyObservers(resp);
        assertEquals(Collections.singletonList(ShareChannel.WEIXIN), answered);
    }

    @Test
    public void theShopListsTheServersAccountsAndTheTotalFollowsTheBoundedCount() {
        BuyAccountWebActivity shop = openShop();

        // The selected config is the first of the two accounts, and its page is loaded from the
        // server's base URL with http replaced by https.
        assertEquals(2, shop.accountAdapter.getItemCount());
        assertEquals("谷歌账号", shop.selectedConfig.name);
        assertEquals(server.baseUrl().replace("http:", "https:") + "/shop/google_account.html", shadowOf(shop.webView).getLastLoadedUrl());
        // The total starts at one account, 9.90, so the count starts at 1.
        assertEquals("9.90", shop.totalPriceText.getText().toString());
        // Seven increases from 1 would reach 8, but the count stops at the buy limit: 5 × 9.90 =
        // 49.50.
        for (int i = 0; i < 7; i++) {
            shop.buyIncreaseButton.performClick();
        }
        assertEquals("5", shop.countText.getText().toString()); // buy_limit 5
        assertEquals("49.50", shop.totalPriceText.getText().toString());
        // Seven decreases from 5 stop at 0, never below, and the total follows to 0.00.
        for (int i = 0; i < 7; i++) {
            shop.buyDecreaseButton.performClick();
        }
        assertEquals("0", shop.countText.getText().toString());
        assertEquals("0.00", shop.totalPriceText.getText().toString());
        // Buying with a count of 0 is refused with the too-low toast.
        shop.buyNowButton.performClick();
        assertEquals(shop.getString(R.string.buy_count_too_low), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAccountOutOfStockCannotBeBought() {
        BuyAccountWebActivity shop = openShop();
        // Selecting the second list entry switches selectedConfig; for this account the buy button
        // is disabled and its text says there is not enough.
        shop.shopList.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals("谷歌账号(老号)", shop.selectedConfig.name);
        assertFalse(shop.buyNowButton.isEnabled());
        assertEquals(shop.getString(R.string.buy_account_not_enough), shop.buyNowButton.getText().toString());
    }

    @Test
    public void anOrderReachesTheServerWithTheItemsGoodsIdAndTypeAndIsChargedForItsCount() {
        login("13900000002");
        BuyAccountWebActivity shop = openShop();
        // Two increases from the starting 1 give 3 accounts, 3 × 9.90 = 29.70.
        shop.buyIncreaseButton.performClick();
        shop.buyIncreaseButton.performClick();
        shop.buyNowButton.performClick();
        assertTrue(shop.payDialog.isShowing());
        shop.payDialog.payButton.performClick();
        await(() -> server.lastOrder() != null && shop.paymentDialog != null && shop.paymentDialog.isShowing());

        Map<String, String> order = server.lastOrder();
        assertEquals("google_account", order.get("type"));
        assertEquals("3", order.get("goods_id")); // the count
        assertEquals("29.70", shop.totalPriceText.getText().toString());
        // The amount sent must equal the displayed total, so the charge follows the count and not
        // the single price.
        assertEquals("29.70", order.get("amount"));
        assertEquals("alipay", order.get("payway"));
        assertEquals("unpaid", order.get("status"));
        assertEquals(PayPrefs.getLoginUid(), order.get("uid"));
    }

    @Test
    public void shortFeedbackIsRefusedAndValidFeedbackIsStoredByTheServer() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.editor.setText("太短了");
        feedback.sendButton.performClick();
        assertEquals(String.format(feedback.getString(R.string.feedback_lack_words), 17), ShadowToast.getTextOfLatestToast());

        // This text is 25 characters, enough to pass the length check that refused the 3-character
        // text.
        String text = "加速后游戏仍然掉线，希望能修复这个问题，谢谢开发者";
        feedback.editor.setText(text);
        feedback.contactEditor.setText("qq 12345");
        feedback.sendButton.performClick();
        // The activity finishes only after a successful send.
        await(feedback::isFinishing);

        // Exactly one entry also shows that the refused short text never reached the server.
        assertEquals(1, server.feedback().size());
        assertEquals(text, server.feedback().get(0).get("message"));
        assertEquals("qq 12345", server.feedback().get(0).get("contact"));
        assertEquals(feedback.getString(R.string.feedback_suc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerErrorOnFeedbackIsNotShownAsSuccess() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Feeds an answer with errno 1 straight to the result handler, so the error path is tested
        // without making the server fail.
        feedback.resultCallback.apply(new JSONObject("{\"errno\":1,\"msg\":\"反馈内容不能为空\",\"data\":null}"));

        // A non-zero errno must keep the screen open and show the failure toast, not the success
        // one.
        assertFalse(feedback.isFinishing());
        assertEquals(feedback.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
    }

    /** The shop as BuyAccountDispatchActivity opens it (no H5 pay page set), with the server's list. */
    private static BuyAccountWebActivity openShop() {
        Application app = RuntimeEnvironment.getApplication();
        // Starts the dispatch activity from a plain activity, then builds it from the intent it
        // produced, which starts the shop; each getNextStartedActivity takes the next started
        // intent off the application's queue.
        BuyAccountDispatchActivity.start(Robolectric.buildActivity(Activity.class).setup().get());
        Intent dispatch = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(BuyAccountDispatchActivity.class, dispatch).setup();
        Intent shopIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(BuyAccountWebActivity.class.getName(), shopIntent.getComponent().getClassName());
        BuyAccountWebActivity shop = Robolectric.buildActivity(BuyAccountWebActivity.class, shopIntent).setup().get();
        // Waiting for selectedConfig means callers find the account list loaded and the first
        // account selected.
        await(() -> shop.selectedConfig != null);
        return shop;
    }
}
