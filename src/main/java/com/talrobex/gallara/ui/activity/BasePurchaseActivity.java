/*
 * Base activity for buying a SKU: it takes the selected item through login, a payment dialog,
 * server order creation and then the Alipay or WeChat SDK, keeping the last pay way and parameters
 * so the continue dialog can retry the payment. purchase is the entry point; when not logged in it
 * stores the order and shows the login dialog, and onLoginSuccess resumes it. onPay creates the
 * order through AccountRequests, and the Alipay result comes from a background thread back through
 * payHandler. The activity is PayManager's callback from onCreate until onDestroy, and subclasses
 * fill in the readArguments, onPurchaseSelected and onPurchaseReady hooks.
 */
package com.talrobex.gallara.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import app.account.AccountRequests;
import app.account.PayCallback;
import app.account.PayManager;
import app.account.PayResult;
import app.account.sku.SkuItem;
import app.dialog.LoadingDialog;
import app.dialog.LoginDialog;
import app.dialog.PayContinueDialog;
import app.dialog.PaySkuDialog;
import app.util.AppContext;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.ThreadUtils;
import app.util.Callback;
import app.log.Logger;
import app.util2.ToastUtils;
import app.report2.StatisticsReporter;

import com.alipay.sdk.app.PayTask;
import com.talrobex.gallara.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付页面基类：登录、下单以及支付宝/微信支付
 */
public class BasePurchaseActivity extends WebActivity implements PayCallback, PaySkuDialog.PayListener, LoginDialog.LoginListener, PayContinueDialog.PayOptionListener {
    public static final String TAG = "BasePurchaseActivity";

    /**
     * Shown while the order request in onPay runs, with the message set in onCreate.
     */
    public LoadingDialog loadingDialog;
    public LoginDialog accountDialog;
    public PayContinueDialog paymentDialog;
    public IWXAPI wxApi;
    /**
     * Pay way from the last order response ("alipay" or "wechatpay"); showPaymentDialog picks its
     * label from it and onContinue its retry path.
     */
    public String payWay;
    /**
     * Alipay order string from the last response, reused by onContinue.
     */
    public String payParams;
    /**
     * WeChat request built in onPay and sent again by onContinue.
     */
    public PayReq wxPayReq;
    /**
     * Price of the SKU last opened in purchase, shown in the continue dialog.
     */
    public String amount;

    /**
     * SKU of the latest purchase call, retried by onLoginSuccess when pendingPurchase is set.
     */
    public SkuItem pendingOrder;
    public PaySkuDialog payDialog;
    /**
     * Reset to false at each onPay and set to true right after a WeChat request is sent.
     */
    public boolean wxPayStarted = false;
    public static final int MSG_ALIPAY_RESULT = 1;
    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so the
     * Alipay result posted from the background thread is handled there.
     */
    @SuppressLint("HandlerLeak")
    public Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ALIPAY_RESULT: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.parse();
                    String resultStatus = payResult.getResultStatus();
                    // Only the status equal to "9000" goes to PayManager.onAlipaySuccess; every
                    // other status, including null, goes to onLoginNeeded, which opens the
                    // continue dialog.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Logger.info("PayManager", "alipay client return suc.");
                        PayManager.getInstance().onAlipaySuccess();
                    } else {
                        Logger.info("PayManager", "alipay client return fail.");
                        onLoginNeeded();
                    }
                    break;
                }
            }
        }
    };
    /**
     * Set by purchase when it has to wait for login, so that onLoginSuccess knows to call purchase
     * again.
     */
    public boolean pendingPurchase;

    private void runAlipayPayTask(final String payInfo) {
        // A null or empty order string does nothing, so no task is started.
        if (TextUtils.isEmpty(payInfo)) {
            return;
        }
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BasePurchaseActivity.this);
                // payV2 blocks until the SDK returns, which is why it runs in the background; its
                // result map is posted to payHandler.
                Map<String, String> result = alipay.payV2(payInfo, true);
                Logger.error("PayManager", result.toString());

                Message msg = new Message();
                msg.what = MSG_ALIPAY_RESULT;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Hook run just before the login dialog is shown; empty here.
     */
    public void readArguments() {

    }

    @Override
    public void onLoginSuccess() {
        // Resumes the purchase that was waiting for login with the same pendingOrder.
        if (pendingPurchase) {
            purchase(pendingOrder);
        }
    }

    @Override
    public void onLoginNeeded() {
        // The SKU dialog is closed first so only the continue dialog is left on screen.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }
        showPaymentDialog();
    }

    @Override
    public void onLoginCancel() {

    }

    public void reportPayClick(String type) {
        String[] loginExtras = {"buy_account", type};
        // Sent with two extras: the fixed "buy_account" and the pay type label.
        StatisticsReporter.getInstance().sendStatisticWithArray("login", "pay_click_payment",  loginExtras,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("支付中...");
        // Registers this activity for PayManager events; onDestroy clears it before the activity
        // is torn down.
        PayManager.getInstance().setCallback(this);
    }

    @Override
    public void onDestroy() {
        PayManager.getInstance().setCallback(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onVipDataLoaded() {
    }

    @Override
    public void onVipStatusUpdated() {
    }

    @Override
    public void onLogout() {
    }

    public void reportPayShow() {
        StatisticsReporter.getInstance().sendStatisticWithExtra("login", "pay_show", "buy_account", false);
    }

    public void showLoginDialog() {
        // The login dialog is created once and reused; a second call while it shows returns
        // without calling readArguments.
        if (null == accountDialog) {
            accountDialog = new LoginDialog(this);
            accountDialog.setLoginListener(this);
        }
        if (accountDialog.isShowing()) {
            return;
        }
        readArguments();
        accountDialog.show();
    }

    public void showPaymentDialog() {
        if (null == paymentDialog) {
            paymentDialog = new PayContinueDialog(this);
            paymentDialog.setListener(this);
        }

        // An unknown or null payWay leaves a null label and icon 0.
        String payWayName = null;
        int iconRes = 0;
        if (TextUtils.equals(payWay, "alipay")) {
            payWayName = getString(R.string.ali_pay);
            iconRes = R.drawable.ali_pay;
        } else if (TextUtils.equals(payWay, "wechatpay")) {
            payWayName = getString(R.string.wechat_pay);
            iconRes = R.drawable.wechat_pay;
        }
        paymentDialog.setPayTypeLabel(payWayName,iconRes);

        // The label is updated even while the dialog shows, but the price text is only set before
        // a fresh show.
        if (paymentDialog.isShowing()) {
            return;
        }
        // Price text is amount followed by the unit string, e.g. "30" plus the pay_unit resource.
        paymentDialog.setPriceText(amount + getResources().getString(R.string.pay_unit));
        paymentDialog.show();
    }

    public static void startAlipayPay(BasePurchaseActivity activity, String payInfo) {
        activity.runAlipayPayTask(payInfo);
    }

    public void onPurchaseSelected(SkuItem item) {
    }

    public void onPurchaseReady(SkuItem item) {

    }

    public void purchase(SkuItem order) {
        this.pendingOrder = order;

        // Not logged in: the order is kept, the login dialog is shown, the login_show event is
        // sent, and nothing else runs until onLoginSuccess.
        if (!PayManager.getInstance().isLoggedIn()) {
            this.pendingPurchase = true;
            showLoginDialog();
            StatisticsReporter.getInstance().sendStatisticWithExtra("login", "login_show", "buy_account", false);
            return;
        }
        this.onPurchaseSelected(order);
        if (null == payDialog) {
            payDialog = new PaySkuDialog(this);
            payDialog.setListener(this);
        }
        // The WeChat API object is created and registered once, on the first logged-in purchase.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        // If the SKU dialog is already open, amount keeps its earlier value and no show event is
        // sent.
        if (payDialog.isShowing()) {
            return;
        }
        amount = order.price;
        onPurchaseReady(order);
        payDialog.show();
        reportPayShow();
    }

    @Override
    public void onPay(SkuItem order, String payType) {
        // "wechatpay" is reported as "wx"; any other type is reported unchanged.
        reportPayClick(TextUtils.equals(payType, "wechatpay") ? "wx" : payType);
        // Without a network only a toast is shown; no loading dialog and no order request.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showToast(AppContext.getContext().getString(R.string.message_network_is_not_ready));
            return;
        }
        wxPayStarted = false;
        loadingDialog.show();
        // The order is created from order.id, payType and order.type; the answer arrives in this
        // callback.
        AccountRequests.createOrder(new Callback<JSONObject, Void>() {
            @Override
            public Void apply(JSONObject jsonObject) {
                // The loading dialog closes first, whatever the response is.
                loadingDialog.dismiss();
                if (jsonObject != null) {
                    // errno 0 takes the payment path; any other errno shows the server's msg text.
                    // A null response or a null or empty data object does nothing more.
                    if (jsonObject.optInt("errno") == 0) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            if (dataObject.length() > 0) {
                                payWay = dataObject.optString("payway");
                                // For Alipay, pay_need_params is read as a string and passed
                                // straight to the SDK.
                                if (TextUtils.equals(payWay, "alipay")) {
                                    payParams = dataObject.optString("pay_need_params");
                                    startAlipayPay(BasePurchaseActivity.this, payParams);
                                } else if (TextUtils.equals(payWay, "wechatpay")) {
                                    // WeChat payment stops with a toast when its package is not
                                    // installed, before any request is built.
                                    boolean wechatInstall = AppUtils.isPackageInstalled("com.tencent.mm");
                                    if (!wechatInstall) {
                                        Toast.makeText(BasePurchaseActivity.this, "您未安装微信，不支持微信支付", Toast.LENGTH_SHORT).show();
                                        return null;
                                    }
                                    Logger.error("PayManager", dataObject.toString());

                                    // For WeChat, pay_need_params is read as an object whose
                                    // fields fill the PayReq one by one.
                                    JSONObject parmObject = dataObject.optJSONObject("pay_need_params");
                                    wxPayReq = new PayReq();
                                    wxPayReq.appId = parmObject.optString("appid");
                                    wxPayReq.partnerId = parmObject.optString("partnerid");
                                    wxPayReq.prepayId = parmObject.optString("prepayid");
                                    wxPayReq.packageValue = parmObject.optString("package");
                                    wxPayReq.nonceStr = parmObject.optString("noncestr");
                                    wxPayReq.timeStamp = parmObject.optString("timestamp");
                                    wxPayReq.sign = parmObject.optString("sign");

                                    wxApi.sendReq(wxPayReq);
                                    wxPayStarted = true;
                                }
                            }
                        }
                    } else {
                        ToastUtils.showToast(jsonObject.optString("msg"));
                    }
                }
                return null;
            }
        }, order.id, payType, order.type);
    }

    @Override
    public void onContinue() {
        // Retries with the stored pay way and parameters instead of creating a new order.
        if (TextUtils.equals(payWay, "alipay")) {
            runAlipayPayTask(payParams);
        } else if (TextUtils.equals(payWay, "wechatpay")) {
            // No WeChat request was built yet, so there is nothing to resend.
            if (wxPayReq == null) {
                return;
            }
            wxApi.sendReq(wxPayReq);
            wxPayStarted = true;
        }
    }

    @Override
    public void onFinish3() {
        // Shows the unfinished-payment toast using the application context.
        Toast.makeText(AppContext.getContext(), getResources().getString(R.string.pay_un_finish), Toast.LENGTH_SHORT).show();
    }
}
