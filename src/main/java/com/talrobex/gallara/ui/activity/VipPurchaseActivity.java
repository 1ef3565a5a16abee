/*
 * Runs the VIP purchase screen, which offers two ways to get VIP: buying a product or watching
 * reward videos. SKUs from PayManager are bound to three small items and one default card. A tap
 * leads to login or the SKU pay dialog, and onPay creates a server order that launches either
 * Alipay (on a background thread, with the result posted back through the handler) or WeChat.
 * PayManager callbacks, registered in onCreate and cleared in onDestroy, report the outcome and
 * switch to the privilege screen. In the video flow, each completed video is counted against the
 * server's showCount and the total is then redeemed with an exchange code; the static adMode and
 * exchangeCode carry that state between calls and onResume.
 */
package com.talrobex.gallara.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.util.AppContext;
import app.util.NetworkUtils;
import app.util.ThreadUtils;
import app.util.Callback;
import app.log.Logger;
import app.ads.AdManager;
import app.ads.AdPolicy;
import app.remoteconfig.RemoteConfigApi;
import app.dialog.LoadingDialog;
import app.dialog.LoginDialog;
import app.dialog.PaySkuDialog;
import app.dialog.PayContinueDialog;
import app.dialog.WatchAdDialog;
import app.ui.widget.VipManager;
import app.util2.ToutiaoReporter;
import app.util2.ToastUtils;
import app.util2.inject.ViewId;
import app.report2.StatisticsReporter;
import app.account.AccountRequests;
import app.account.PayManager;
import app.account.PayPrefs;
import app.account.PayResult;
import app.account.PayCallback;
import app.account.sku.SkuItem;
import app.plugin.callback.VpnManager;
import app.zenberia.AppSettings;

import com.alipay.sdk.app.PayTask;
import com.talrobex.gallara.R;
import com.talrobex.gallara.application.SuperBoostApplication;
import com.talrobex.gallara.base.BaseAppCompatActivity;
import com.talrobex.gallara.network.model.AdvertisementCache;
import com.talrobex.gallara.ui.widget.VipItem;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会员界面
 */
public class VipPurchaseActivity extends BaseAppCompatActivity implements View.OnClickListener, PaySkuDialog.PayListener,
    PayCallback, PayContinueDialog.PayOptionListener, LoginDialog.Listener, AdManager.RewardAdListener {
    /**
     * 支付消息的what
     */
    public static final int PAY_MESSAGE_WHAT = 1;
    /**
     * Read in onCreate with Boolean.parseBoolean, so only the text "true" (any case) opens the
     * flow; a missing extra gives null, which parses as false.
     */
    public static final String WATCH_DIALOG_EXTRA = "watch_dialog";
    /**
     * The screen needs exactly this many SKUs: three small items plus the default card. With any
     * other count the buy card is hidden and item clicks do nothing.
     */
    public static final int ITEM_COUNT = 4;

    @ViewId(R.id.rl_default_item_container)
    public RelativeLayout defaultItemContainer;
    @ViewId(R.id.tv_vip_title_tips)
    public TextView vipTitleTips;
    @ViewId(R.id.tv_default_title)
    public TextView defaultTitle;
    @ViewId(R.id.tv_default_old_price)
    public TextView defaultOldPrice;
    @ViewId(R.id.tv_default_price)
    public TextView defaultPrice;
    @ViewId(R.id.tv_default_one_day_price)
    public TextView defaultOneDayPrice;
    @ViewId(R.id.tv_login_tips)
    public TextView loginTips;
    @ViewId(R.id.item_one)
    public VipItem itemOne;
    @ViewId(R.id.item_two)
    public VipItem itemTwo;
    @ViewId(R.id.item_three)
    public VipItem itemThree;
    @ViewId(R.id.card_vip_buy)
    public CardView cardVipBuy;
    @ViewId(R.id.iv_loading)
    public ImageView loadingImage;
    @ViewId(R.id.ad_container)
    public LinearLayout adContainer;
    @ViewId(R.id.label_ad_time)
    public TextView labelAdTime;
    @ViewId(R.id.ad_duration)
    public TextView adDuration;
    @ViewId(R.id.time_unit)
    public TextView timeUnit;

    public PaySkuDialog payDialog;
    public LoginDialog loginDialog;
    public PayContinueDialog paymentDialog;
    public WatchAdDialog adDialog;
    /**
     * Filled by bindVipItems in display order: indices 0 to 2 feed itemOne to itemThree and index
     * 3 feeds the default card.
     */
    public List<SkuItem> vipItems = new ArrayList<SkuItem>(ITEM_COUNT);
    /**
     * Price text of the SKU last opened in the pay dialog. onLoginNeeded and onLogout parse it
     * with Double.parseDouble, so it must hold a plain number or be empty.
     */
    public String price;
    public IWXAPI wxApi;
    /**
     * True once a WeChat request has been sent, so onResume refetches user info when the user
     * returns from WeChat. onPay resets it for each new order.
     */
    public boolean wxPaying = false;
    /**
     * payReq, payParams and payWay keep the last order's payment data so onContinue can retry
     * without creating a new order.
     */
    public PayReq payReq;
    public String payParams;
    public String payWay;
    /**
     * Set only when an item tap hit the login wall; together with pendingItem it lets
     * onLoginSuccess reopen the pay dialog for that item.
     */
    public boolean pendingLoginBuy;
    public SkuItem pendingItem;
    public LoadingDialog loadingDialog;
    /**
     * Only used to tag the dialog-show statistic as coming from the widget.
     */
    public boolean fromWidget;
    /**
     * Limits the vip_video_show statistic to once per activity instance, since refreshVipStatus
     * runs many times.
     */
    public boolean adShownReported;
    //广告标志,点击的广告状态
    public static int adMode;
    //广告兑换码
    public static String exchangeCode;


    /**
     * Builds the intent on the application instance; callers start it themselves.
     */
    public static Intent createIntent() {
        return new Intent(SuperBoostApplication.getInstance(), VipPurchaseActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_purchase);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("支付中...");
        // Requests user info only while PayManager has no status yet; no callback is passed, so
        // nothing here handles the reply.
        if (!PayManager.getInstance().isStatusLoaded()) {
            AccountRequests.fetchUserInfo(true, null);
        }
        // Must follow setContentView because it registers listeners on the bound views and runs
        // refreshVipStatus.
        bindClickListeners();
        PayManager.getInstance().setCallback(this);
        // Three cases: an active VIP logs a renew view tagged not_expired, an expired one logs it
        // tagged expired, and anyone else logs a new-buy view.
        if (PayManager.getInstance().isVip()) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("vip", "vip_renew_show", "not_expired", false);
        } else if (PayManager.getInstance().isExpiredState()) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("vip", "vip_renew_show", "expired", false);
        } else {
            StatisticsReporter.getInstance().sendStatistic("vip", "vip_newbuy_show", false);
        }
        // Resets adMode to -1 before onResume reads it, so only a dialog asked for by this
        // instance is reopened.
        initAdState();
        //指定调出广告弹窗
        fromWidget = Boolean.parseBoolean(getIntent().getStringExtra(WATCH_DIALOG_EXTRA));
        // From the widget, a logged-in user gets the dialog in mode 1 (start watching); otherwise
        // only the login dialog appears.
        if (fromWidget) {
            if (PayManager.getInstance().isLoggedIn()) {
                showAdDialog(1);
            } else {
                showLoginDialog();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Detach first so PayManager stops calling back into this activity once it is gone.
        PayManager.getInstance().setCallback(null);
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        if (null != adDialog) {
            if (adDialog.isShowing()) {
                adDialog.dismiss();
            }
            adDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("AdMgr", "onResume");
        // The config is refetched on every resume, and the SKUs are rebound only when the reply is
        // a non-empty array.
        fetchVipConfig();
        if (wxPaying) {
            AccountRequests.fetchUserInfo(true, null);
        }
        // adMode of 0 or more means a dialog mode was asked for. The dialog is shown again when it
        // is missing or in another state, and mode 2 is always re-shown so the user can keep
        // watching after returning.
        if (adMode >= 0) {
            if (adDialog == null || adDialog.getState() != adMode || adMode == 2) {
                showAdDialog(adMode);
            }
        }
    }

    private void fetchVipConfig() {
        RemoteConfigApi.fetchVipConfig(new Callback<JSONArray, Void>() {
            @Override
            public Void apply(JSONArray data) {
                // Only the array's non-emptiness is used; bindVipItems reads the products from
                // PayManager, not from this array.
                if (data != null && data.length() > 0) {
                    bindVipItems();
                }
                return null;
            }
        });
    }

    /**
     * Shows the buy card only with exactly ITEM_COUNT products and hides it otherwise. Non-default
     * products keep their order. The first default is appended so it lands at index 3; a later
     * default counts as non-default. With no default, all four are kept and the fourth becomes the
     * default card.
     */
    private void bindVipItems() {
        List<SkuItem> vipPriceList = PayManager.getInstance().getSkuList();
        // Shown first, then hidden again in the else branch when the count is wrong.
        cardVipBuy.setVisibility(View.VISIBLE);
        if (vipPriceList.size() == ITEM_COUNT) {
            SkuItem defaultVipItem = null;
            vipItems.clear();
            for (int i = 0; i < vipPriceList.size(); i++) {
                SkuItem vipItem = vipPriceList.get(i);
                // Worked case: [A, B(rec), C, D] becomes [A, C, D, B], and B fills the default
                // card.
                if (vipItem.isRecommend && defaultVipItem == null) {
                    defaultVipItem = vipItem;
                } else {
                    vipItems.add(vipItem);
                }
            }

            // The list holds three entries only when a recommended item was held apart, so the
            // default is added exactly once.
            if (vipItems.size() == ITEM_COUNT - 1) {
                vipItems.add(defaultVipItem);
            }

            // With no recommended item, all four stayed in order, e.g. [A, B, C, D], and D becomes
            // the default.
            if (defaultVipItem == null) {
                defaultVipItem = vipItems.get(ITEM_COUNT - 1);
            }

            defaultTitle.setText(defaultVipItem.title);
            defaultPrice.setText(defaultVipItem.price);
            if (!TextUtils.isEmpty(defaultVipItem.discountTip)) {
                defaultOneDayPrice.setVisibility(View.VISIBLE);
                defaultOneDayPrice.setText(defaultVipItem.discountTip);
            } else {
                defaultOneDayPrice.setVisibility(View.GONE);
            }
            // OR-ing in the strike-through flag keeps the paint's other flags while crossing out
            // the old price.
            defaultOldPrice.getPaint().setFlags(defaultOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            defaultOldPrice.setText(defaultVipItem.oldPrice);

            List<VipItem> items = new ArrayList<>(ITEM_COUNT - 1);
            items.add(itemOne);
            items.add(itemTwo);
            items.add(itemThree);

            // Binds only indices 0 to 2; index 3 was drawn on the default card above.
            for (int i = 0; i < ITEM_COUNT - 1; i++) {
                bindVipItem(vipItems.get(i), items.get(i));
            }
        } else {
            cardVipBuy.setVisibility(View.GONE);
        }
    }

    /**
     * Copies title, price and old price; a discount tip appears only on the default card.
     */
    private void bindVipItem(SkuItem vipItem, VipItem item) {
        item.setPrice(vipItem.price);
        item.setOldPrice(vipItem.oldPrice);
        item.setTitle(vipItem.title);
    }

    private void showLoginDialog() {
        // The dialog is created once and reused, and it is shown only when not already visible, so
        // repeated taps don't stack windows.
        if (loginDialog == null) {
            loginDialog = new LoginDialog(this);
            loginDialog.setListener(this);
        }
        if (!loginDialog.isShowing()) {
            loginDialog.show();
        }
    }

    private void showPaymentDialog() {
        if (paymentDialog == null) {
            paymentDialog = new PayContinueDialog(this);
            paymentDialog.setListener(this);
        }
        // With payWay neither alipay nor wechatpay, the label is null and the icon id is 0.
        String payIconName = null;
        int payIcon = 0;
        if (TextUtils.equals(payWay, "alipay")) {
            payIconName = getString(R.string.ali_pay);
            payIcon = R.drawable.ali_pay;
        } else if (TextUtils.equals(payWay, "wechatpay")) {
            payIconName = getString(R.string.wechat_pay);
            payIcon = R.drawable.wechat_pay;
        }
        paymentDialog.setPayTypeLabel(payIconName, payIcon);

        // The price text is set only when the dialog opens, using the price kept by selectVipItem
        // plus the unit string.
        if (!paymentDialog.isShowing()) {
            paymentDialog.setPriceText(price + getResources().getString(R.string.pay_unit));
            paymentDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back:
                onBackPressed();
                break;
            case R.id.tv_login_tips:
                // Logging in from the tip is not a purchase, so the flag is cleared and
                // onLoginSuccess won't open the pay dialog.
                pendingLoginBuy = false;
                StatisticsReporter.getInstance().sendStatisticWithExtra("login", "login_show", "buy_vip", false);
                showLoginDialog();
                break;
            case R.id.item_one:
                // vipItems stays empty until four SKUs are bound, so each item tap checks the size
                // before indexing.
                if (vipItems.size() == ITEM_COUNT) {
                    selectVipItem(vipItems.get(0));
                }
                break;
            case R.id.item_two:
                if (vipItems.size() == ITEM_COUNT) {
                    selectVipItem(vipItems.get(1));
                }
                break;
            case R.id.item_three:
                if (vipItems.size() == ITEM_COUNT) {
                    selectVipItem(vipItems.get(2));
                }
                break;
            case R.id.rl_default_item_container:
                if (vipItems.size() == ITEM_COUNT) {
                    selectVipItem(vipItems.get(3));
                }
                break;
            case R.id.ad_container:
                StatisticsReporter.getInstance().sendStatistic("vip", "vip_video_click", false);
                if (!PayManager.getInstance().isLoggedIn()) {
                    showLoginDialog();
                } else {
                    // 广告点击 => 加载广告流程, 前置监测网络
                    if (NetworkUtils.isNetworkAvailable()) {
                        // Any active VPN is stopped before the video, and the statistic records
                        // which case applied.
                        if (VpnManager.getInstance().isConnected()) {
                            VpnManager.getInstance().stopAcceleration();
                            StatisticsReporter.getInstance().sendStatistic("Ads", "rewardvideo_ad_on_vpn_connect", false);
                        } else {
                            StatisticsReporter.getInstance().sendStatistic("Ads", "rewardvideo_ad_on_vpn_not_connect", false);
                        }
                        // A loaded video resets the watch counter and plays. Otherwise loading
                        // starts and a toast asks the user to try again.
                        if (AdManager.getInstance().isRewardVideoLoaded()) {
                            AppSettings.resetWatchedAdTimes();
                            showRewardAd();
                        } else {
                            loadRewardAd();
                            ToastUtils.showToast(R.string.ads_get_fail);
                        }
                    } else {
                        ToastUtils.showToast(R.string.message_network_not_ready);
                    }
                }
                break;
            default:

        }
    }

    private void selectVipItem(SkuItem vipItem) {
        // Stored before the login check so onLoginSuccess can resume with the same item.
        pendingItem = vipItem;
        if (!PayManager.getInstance().isLoggedIn()) {
            pendingLoginBuy = true;
            showLoginDialog();
            StatisticsReporter.getInstance().sendStatisticWithExtra("login", "login_show", "buy_vip", false);
            return;
        }

        if (PayManager.getInstance().isVip()) {
            // The months are sent with an "m" suffix, e.g. 12 becomes "12m".
            StatisticsReporter.getInstance().sendStatisticWithExtra("vip", "vip_renew_click", vipItem.months + "m", false);
        } else {
            StatisticsReporter.getInstance().sendStatisticWithExtra("vip", "vip_newbuy_click", vipItem.months + "m", false);
        }

        if (payDialog == null) {
            payDialog = new PaySkuDialog(this);
            payDialog.setListener(this);
        }

        // The WeChat API is created and registered once, before any order, because onPay and
        // onContinue call wxApi.sendReq.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        // price changes only when the dialog opens, so it always matches the SKU shown.
        if (!payDialog.isShowing()) {
            price = vipItem.price;
            payDialog.showSkuPrice(vipItem);
            payDialog.show();
            StatisticsReporter.getInstance().sendStatisticWithExtra("login", "pay_show", "buy_vip", false);
        }
    }

    /**
     * Replaces this screen with the privilege screen, and only for a VIP user.
     */
    private void openPrivilegeIfVip() {
        if (PayManager.getInstance().isVip()) {
            startActivity(VipPrivilegeActivity.createIntent());
            finish();
        }
    }

    /**
     * Does nothing unless showLoading ran. onVipDataLoaded passes false, and onLoadingDismissed
     * passes true, which may switch screens.
     */
    public void hideLoading(boolean animNeeded) {
        //只有在加载界面显示时才进行操作
        if (loadingImage.getVisibility() == View.VISIBLE) {
            findViewById(R.id.layout_loading).setVisibility(View.GONE);
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.GONE);
            if (animNeeded) {
                openPrivilegeIfVip();
            }
        }
    }

    private void onLoadingDismissed() {
        hideLoading(true);
    }

    @Override
    public void onPay(SkuItem sku, String payType) {
        // Statistic path: "wechatpay" gives ["buy_vip", "wx"], and any other type, e.g. "alipay",
        // is used as is.
        String[] payPath = new String[2];
        payPath[0] = "buy_vip";
        if (TextUtils.equals(payType, "wechatpay")) {
            payPath[1] = "wx";
        } else {
            payPath[1] = payType;
        }

        StatisticsReporter.getInstance().sendStatisticWithArray("login", "pay_click_payment", payPath, false);

        // The network is checked before the order request; with no network only a toast appears.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(AppContext.getContext().getString(R.string.message_network_is_not_ready));
            return;
        }

        wxPaying = false;
        loadingDialog.show();
        AccountRequests.createOrder(new Callback<JSONObject, Void>() {
            @Override
            public Void apply(JSONObject extend) {
                // The spinner closes on every reply. A null reply does nothing else, a nonzero
                // errno shows the server's msg, and errno 0 with data starts the payment for the
                // returned payway.
                loadingDialog.dismiss();
                if (extend != null) {
                    if (extend.optInt("errno") == 0) {
                        JSONObject data = extend.optJSONObject("data");
                        if (data != null && data.length() > 0) {
                            payWay = data.optString("payway");
                            if (TextUtils.equals(payWay, "alipay")) {
                                // Kept so onContinue can rerun the same Alipay order.
                                payParams = data.optString("pay_need_params");
                                runAlipayPayTask(payParams);
                            } else if (TextUtils.equals(payWay, "wechatpay")) {
                                //微信支付
                                if (!AppUtils.isPackageInstalled("com.tencent.mm")) {
                                    // Stops before building payReq, so a later onContinue resends
                                    // the previous WeChat request, if there was one.
                                    Toast.makeText(VipPurchaseActivity.this,
                                        "您未安装微信，不支持微信支付", Toast.LENGTH_SHORT).show();
                                    return null;
                                }
                                Logger.debug("PayManager", data.toString());
                                JSONObject wxData = data.optJSONObject("pay_need_params");
                                payReq = new PayReq();
                                payReq.appId = wxData.optString("appid");
                                payReq.partnerId = wxData.optString("partnerid"); //商家id
                                payReq.prepayId = wxData.optString("prepayid"); // 预支付订单的id
                                payReq.packageValue = wxData.optString("package");
                                payReq.nonceStr = wxData.optString("noncestr"); //随机串
                                payReq.timeStamp = wxData.optString("timestamp"); //时间戳
                                payReq.sign = wxData.optString("sign"); //签名
                                // Hands the signed order to the WeChat app; wxPaying makes
                                // onResume refresh the user info afterwards.
                                wxApi.sendReq(payReq);
                                wxPaying = true;
                            }
                        }
                    } else {
                        ToastUtils.showToast(extend.optString("msg"));
                    }
                }

                return null;
            }
        }, sku.id, payType, "vip");
    }

    /**
     * 支付宝
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        // Created on the main thread, so it delivers Alipay results there. Success goes to
        // PayManager.onAlipaySuccess; any other status goes to onLoginNeeded, which here offers
        // the continue dialog and reports a failure.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_MESSAGE_WHAT: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为"9000"代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Logger.info("PayManager", "alipay client return suc.");
                        PayManager.getInstance().onAlipaySuccess();
                    } else {
                        Logger.info("PayManager", "alipay client return fail.");
                        onLoginNeeded();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Empty params end the call silently. payV2 blocks until the Alipay flow ends, and its result
     * map goes to the handler with PAY_MESSAGE_WHAT.
     */
    private void runAlipayPayTask(final String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {

                PayTask alipay = new PayTask(VipPurchaseActivity.this);
                Map<String, String> result = alipay.payV2(params, true);
                Logger.debug("PayManager", result.toString());
                Message msg = new Message();
                msg.what = PAY_MESSAGE_WHAT;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        ThreadUtils.runOnBackground(payRunnable);
    }

    /**
     * Retries the last order's payment without a new order. A payWay of neither kind, e.g. null
     * before any order, does nothing.
     */
    @Override
    public void onContinue() {
        if (TextUtils.equals(payWay, "alipay")) {
            runAlipayPayTask(payParams);
        } else if (TextUtils.equals(payWay, "wechatpay")) {
            if (payReq == null) {
                return;
            }
            wxApi.sendReq(payReq);
            wxPaying = true;
        }
    }

    /**
     * The pending purchase resumes only for a non-VIP user; a VIP user then leaves for the
     * privilege screen.
     */
    @Override
    public void onLoginSuccess() {
        if (pendingLoginBuy && (!PayManager.getInstance().isVip())) {
            selectVipItem(pendingItem);
        }
        openPrivilegeIfVip();
    }

    @Override
    public void onLoginCancel() {

    }

    /**
     * Here this handles a failed payment: it closes the SKU dialog, offers the continue dialog and
     * reports the failure.
     */
    @Override
    public void onLoginNeeded() {
        if (hasBeenDestroyed()) {
            return;
        }
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        showPaymentDialog();
        // Amount reported: "0.5" rises to 1, "30" gives 30, "19.9" is cut to 19 by the int cast,
        // and an empty price gives 0.
        double inputMoney = 0.0; //vip购买失败
        if (!TextUtils.isEmpty(price)) {
            inputMoney = Double.parseDouble(price);
            if (!(inputMoney > 1.0)) {
                inputMoney = 1.0;
            }
        }
        if (PayManager.getInstance().isVip()) {
            StatisticsReporter.getInstance().sendStatistic("vip", "vip_rebuy_fail", false);
        } else {
            StatisticsReporter.getInstance().sendStatistic("vip", "vip_newbuy_fail", false);
        }
        // payName is null when payWay is neither kind.
        String payName = getPayWayName();
        ToutiaoReporter.reportPurchase("purchase_vip", 1,
            payName, false, (int) inputMoney);
    }

    /**
     * Maps payWay to the reporting name: wechatpay gives wxpay, alipay gives alipay, anything else
     * gives null.
     */
    private String getPayWayName() {
        String payName = null;
        if (TextUtils.equals(payWay, "wechatpay")) {
            payName = "wxpay";
        } else if (TextUtils.equals(payWay, "alipay")) {
            payName = "alipay";
        }
        return payName;
    }

    /**
     * Closes the spinner without switching screens.
     */
    @Override
    public void onVipDataLoaded() {
        hideLoading(false);
    }

    /**
     * Here this handles a successful payment: it reports success by the current VIP state and
     * shows the spinner until onVipStatusUpdated.
     */
    @Override
    public void onLogout() {
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        if (PayManager.getInstance().isVip()) {
            StatisticsReporter.getInstance().sendStatistic("vip", "vip_rebuy_suc", false);
        } else {
            StatisticsReporter.getInstance().sendStatistic("vip", "vip_newbuy_suc", false);
        }
        showLoading();
        String payName = getPayWayName();
        // The purchase report is skipped when no order was made here, since payWay is then null.
        if (!TextUtils.isEmpty(payName)) {
            double inputMoney = 0.0;
            if (!TextUtils.isEmpty(price)) {
                inputMoney = Double.parseDouble(price);
                if (!(inputMoney > 1.0)) {
                    inputMoney = 1.0;
                }
            }
            ToutiaoReporter.reportPurchase("purchase_vip", 1,
                payName, true,
                (int) inputMoney);
            ToutiaoReporter.reportPurchaseChannel("purchase_vip", payName);
        }
    }

    /**
     * Once the pay dialog exists (after an item tap) and the user is VIP, the privilege screen
     * opens. Otherwise the spinner closes, which may still switch screens for a VIP, and the
     * screen refreshes.
     */
    @Override
    public void onVipStatusUpdated() {
        if (payDialog != null) {
            if (payDialog.isShowing()) {
                payDialog.dismiss();
            }
            if (PayManager.getInstance().isVip()) {
                startActivity(VipPrivilegeActivity.createIntent());
                finish();
                return;
            }
        }
        onLoadingDismissed();
        refreshVipStatus();
    }

    /**
     * "Payment finished": the VIP state is fetched again; a paid order makes the user VIP and
     * onVipStatusUpdated opens the privilege screen, otherwise the payment is reported unfinished.
     */
    @Override
    public void onFinish3() {
        // The VIP state is refreshed, and the toast shows only if the user is still not VIP
        // afterwards.
        AccountRequests.fetchUserInfo(true, response -> {
            if (!PayManager.getInstance().isVip()) {
                Toast.makeText(AppContext.getContext(),
                    getResources().getString(R.string.pay_un_finish), Toast.LENGTH_SHORT).show();
            }
            return null;
        });
    }

    /**
     * Without a login uid, only the login tip changes and the title is left as it was.
     */
    private void refreshVipStatus() {
        if (TextUtils.isEmpty(PayPrefs.getLoginUid())) {
            loginTips.setVisibility(View.VISIBLE);
        } else {
            loginTips.setVisibility(View.GONE);
            int vipStatus = VipManager.getInstance().getState();
            // An expired account maps to case 4, whatever VipManager reports.
            if (PayManager.getInstance().isExpiredState()) {
                // 已过期
                vipStatus = 4;
            }
            switch (vipStatus) {
                case 0:
                case 1:
                case 2:
                    vipTitleTips.setText(getResources().getString(R.string.vip_title_desc));
                    break;
                case 3:
                    // The color covers only the date: for a label of 6 chars the span runs from
                    // index 7 to the end, after the space.
                    String curVipTime = getResources().getString(R.string.cur_vip_expired);
                    String vipString = curVipTime + " " + PayManager.getInstance().getExpireDate();
                    SpannableString styledText = new SpannableString(vipString);
                    styledText.setSpan(
                        new ForegroundColorSpan(ContextCompat.getColor(AppContext.getContext(),
                            R.color.color_4FCCFF)),
                        curVipTime.length() + 1,
                        vipString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    vipTitleTips.setText(styledText);
                    break;
                case 4:
                    vipTitleTips.setText(getString(R.string.vip_expired_tips));
                    break;
                default:
                    break;
            }
        }

        //激励视频入口的显示
        AdvertisementCache mCache = AppSettings.getAdvertisementCache();
        // The entry shows how many videos to watch (showCount) and the duration; the pair's second
        // value is cast to CharSequence, so it must be one.
        if (AdPolicy.isRewardVideoAllowed()) {
            adContainer.setVisibility(View.VISIBLE);
            if (!adShownReported) {
                StatisticsReporter.getInstance().sendStatistic("vip", "vip_video_show", false);
                adShownReported = true;
            }
            labelAdTime.setText(getString(R.string.label_watch_ad_time_going, mCache.showCount));
            Pair<?, ?> timeInfo = mCache.getFormatDuration();
            adDuration.setText(String.valueOf(timeInfo.first));
            timeUnit.setText((CharSequence) timeInfo.second);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        // Ends by rebinding the SKUs, so every status refresh also redraws the products.
        bindVipItems();
    }

    /**
     * The activity is the click listener for every control, and an initial refresh follows.
     */
    private void bindClickListeners() {
        findViewById(R.id.nav_back).setOnClickListener(this);
        loginTips.setOnClickListener(this);
        itemOne.setOnClickListener(this);
        itemTwo.setOnClickListener(this);
        itemThree.setOnClickListener(this);
        defaultItemContainer.setOnClickListener(this);
        adContainer.setOnClickListener(this);
        refreshVipStatus();
    }

    public void showLoading() {
        findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.icon_app_list_loading);
        loadingImage.startAnimation(createLoadingAnimation());
    }

    /**
     * One full turn around the view's center every 1000 ms at a steady speed, repeated until
     * hideLoading clears it.
     */
    public Animation createLoadingAnimation() {
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(1000);
        ra.setRepeatMode(Animation.RESTART);
        ra.setRepeatCount(Animation.INFINITE);
        ra.setInterpolator(new LinearInterpolator());
        return ra;
    }

    @Override
    public void onAdShow() {
        // Preloads the next video while more views are owed. With showCount 3 and none watched,
        // the next one loads now.
        AdvertisementCache mCache = AppSettings.getAdvertisementCache();
        if (AppSettings.getHasWatchedAdTimes() < mCache.showCount) {
            // 继续加载广告
            loadRewardAd();
        }
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailed() {
        Logger.debug("AdMgr", "激励视频广告加载失败");
    }

    @Override
    public void onAdClose() {
        Logger.debug("AdMgr", "onAdClose观看激励视频关闭");
    }

    /**
     * The count is compared after the increment. With showCount 3, the first and second
     * completions reopen the dialog in mode 2, and the third redeems the reward.
     */
    @Override
    public void onVideoComplete() {
        // 累计
        AppSettings.incrementHasWatchedAdTimes();
        AdvertisementCache mCache = AppSettings.getAdvertisementCache();
        final int hasWatched = AppSettings.getHasWatchedAdTimes();
        Logger.debug("AdMgr",
            "onVideoComplete已经观看激励视频次数：" + hasWatched + " 服务器配置的观看次数:" + mCache.showCount);
        // Dialog changes are posted to the UI thread; hasWatched is captured as final for the
        // runnable.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 刷新界面
                if (hasWatched >= mCache.showCount) {
                    // 观看完成 => 立马兑换vip
                    exchangeReward();
                } else {
                    // 继续观看, 直接弹出观看弹窗
                    showAdDialog(2);
                }
            }
        });
    }

    /**
     * A code from a successful reply goes into the static field, and autoExchange redeems it at
     * once. A failed or empty reply leaves exchangeCode unchanged.
     */
    private void fetchExchangeCode(final boolean autoExchange) {
        AccountRequests.getExchangeCode(new Callback<JSONObject, Void>() {
            @Override
            public Void apply(JSONObject extend) {
                if (extend != null && extend.optInt("errno") == 0) {
                    JSONObject data = extend.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        //获取兑换码
                        exchangeCode = data.optString("exchange_code");
                        if (autoExchange) {
                            // 执行兑换码兑换
                            redeemExchangeCode();
                        }
                    }
                }
                return null;
            }
        });
    }

    /**
     * With no code yet, a new one is fetched and redeemed when it arrives; otherwise the code is
     * redeemed now.
     */
    private void exchangeReward() {
        // 1. 用户信息变更
        // 2. 弹窗变更
        if (TextUtils.isEmpty(exchangeCode)) {
            Logger.info("AdMgr", "激励视频观看完成，兑换vip 兑换码是空");
            // 重新获取兑换码
            fetchExchangeCode(true);
        } else {
            redeemExchangeCode();
        }
    }

    private void redeemExchangeCode() {
        // 已经获取兑换码兑换
        Logger.debug("AdMgr", "兑换码：***");
        // The code is read when the request is built, so clearing the field right after sending
        // still uses it once. Success logs, saves the time, shows mode 0 and refreshes user info.
        // A false result or nonzero errno fails, and a null reply or empty data does nothing.
        AccountRequests.exchangeGiftVip(new Callback<JSONObject, Void>() {
            @Override
            public Void apply(JSONObject extend) {
                if (extend != null && (extend.optInt("errno") == 0)) {
                    JSONObject data = extend.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        boolean result = data.optBoolean("result");
                        if (result) {
                            StatisticsReporter.getInstance()
                                .sendStatistic("vip", "vip_video_dialog_success", false);
                            AppSettings.saveLastWatchedAdGetVipTime();
                            showAdDialog(0);
                            Logger.debug("AdMgr", "激励视频兑换成功，获取新的vip状态");
                            AccountRequests.fetchUserInfo(true, null);
                        } else {
                            showExchangeFailed();
                        }
                    }
                } else if (extend != null && (extend.optInt("errno") != 0)) { // code fail
                    showExchangeFailed();
                }
                return null;
            }
        }, exchangeCode);
        // 清空exchangeCode
        exchangeCode = "";
    }

    /**
     * After the toast, a fresh code is fetched without redeeming, but only while the activity is
     * alive and the field is empty.
     */
    private void showExchangeFailed() {
        // 兑换失败 => 直接弹窗提示
        ToastUtils.showToast("兑换失败");
        if (!hasBeenDestroyed()) {
            if (TextUtils.isEmpty(exchangeCode)) {
                fetchExchangeCode(false);
            }
        }
    }

    /**
     * Resets the static dialog mode, the code and the watch counter, then fetches a code and
     * preloads a video.
     */
    private void initAdState() {
        Logger.debug("AdMgr", "初始化广告状态");
        adMode = -1;
        // 清空兑换码
        exchangeCode = "";
        AppSettings.resetWatchedAdTimes();
        // 获取兑换码
        fetchExchangeCode(false);
        // 加载广告
        loadRewardAd();
    }

    private void loadRewardAd() {
        // Loads with the application context and this activity as listener for the show, complete
        // and close events.
        AdManager.getInstance().loadRewardVideo(SuperBoostApplication.getContext(), this);
    }

    /**
     * A missing code is requested alongside the video without waiting, so it is likely ready when
     * the video completes.
     */
    private void showRewardAd() {
        // 兑换码为空时重新获取兑换码
        if (TextUtils.isEmpty(exchangeCode)) {
            fetchExchangeCode(false);
        }
        AdManager.getInstance().showRewardVideo(this);
    }

    private void showAdDialog(int mode) {
        // The mode is recorded before the destroyed check, so onResume can reopen it.
        adMode = mode;
        Logger.debug("AdMgr", "设置current" + "Mode=" + adMode);
        if (hasBeenDestroyed() || isFinishing()) {
            // Activity 已销毁
            Logger.info("AdMgr", "Activity 已销毁");
            return;
        }
        if (null == adDialog) {
            adDialog = new WatchAdDialog(this);
            // The dialog closes only through its buttons. Confirm passes the dialog's state: 0
            // (reward granted) closes it, 1 starts watching (dropping a VPN connection first), 2
            // continues watching.
            adDialog.setCancelable(false);
            adDialog.setCanceledOnTouchOutside(false);
            adDialog.setListener(button -> {
                // Unlike button 2, which keeps the dialog open while a video loads, button 1
                // closes it when no video is ready.
                if (button == 0) {
                    adDialog.dismiss();
                } else if (button == 2) {
                    StatisticsReporter.getInstance()
                        .sendStatistic("vip", "vip_video_dialog_on", false);
                    if (AdManager.getInstance().isRewardVideoLoaded()) {
                        showRewardAd();
                    } else {
                        ToastUtils.showToast("正在拉取广告，请稍后继续观看");
                        loadRewardAd();
                    }
                } else if (button == 1) {
                    if (VpnManager.getInstance().isConnected()) {
                        VpnManager.getInstance().stopAcceleration();
                        StatisticsReporter.getInstance().sendStatistic("Ads", "rewardvideo_ad_on_vpn_connect", false);
                    } else {
                        StatisticsReporter.getInstance().sendStatistic("Ads", "rewardvideo_ad_on_vpn_not_connect", false);
                    }
                    if (AdManager.getInstance().isRewardVideoLoaded()) {
                        showRewardAd();
                    } else {
                        Logger.debug("AdMgr", "激励视频广告没加载完。。");
                        loadRewardAd();
                        ToastUtils.showToast(R.string.ads_get_fail);
                        // 去掉弹窗
                        adDialog.dismiss();
                    }
                }
            });
        }
        // Mode 1 starts a new round, so the watch counter goes back to zero.
        if (mode == 1) {
            // 重置广告观看状态
            AppSettings.resetWatchedAdTimes();
        }

        // The state is set on every call, so an open dialog switches mode without reopening.
        adDialog.setState(mode);

        // The statistic and show() run only when the dialog is not already visible, tagged widget
        // or VipPurchaseActivity.
        if (!adDialog.isShowing()) {
            String logFrom = fromWidget ? "widget" : "VipPurchaseActivity";
            StatisticsReporter.getInstance().sendStatisticWithExtra("vip", "vip_video_dialog_show", logFrom, false);
            adDialog.show();
        }
    }

    @Override
    public void onLoginScanClick() {

    }
}
