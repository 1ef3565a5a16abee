/*
 * Sends login, registration, purchase and custom events to ByteDance's AppLog SDK. init configures
 * the SDK once, guarded by the static initialized flag. The report methods call the SDK directly
 * and do not check that flag, so init has to run first.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.config2.ChannelConfig;
import app.log.Logger;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every reporting method returns early unless the build channel starts with "gallara__csj".
 */
public class ToutiaoReporter {
    public static class ReportEvent {
        public static final String PURCHASE_VIP = "purchase_vip";
        public static final String PURCHASE_GG_ACCOUNT = "purchase_gg_account";

        public static final String ALIPAY = "alipay";
        public static final String WXPAY = "wxpay";
        public static final String PHONE = "phone";
    }

    /**
     * Set only after AppLog.init returns, so an exception inside init leaves it false and a later
     * call tries again.
     */
    public static boolean initialized;

    public static void init(Context context) {
        if (!isChannelValid()) {
            return;
        }
        if (initialized) {
            return;
        }
        String channel = ChannelConfig.currentChannel;
        Log.d("TouTiaoStatics", "toutiao write channel: " + channel);
        InitConfig config = new InitConfig("YOUR_APP_ID", channel);
        config.setUriConfig(0);
        // 是否开启小游戏时长统计，false为关闭，true为开启
        config.setEnablePlay(true);
        // 日志排查工具
        AppLog.setEnableLog(false);
        AppLog.init(context.getApplicationContext(), config);
        Logger.info("TouTiaoStatics", "init complete: ");
        initialized = true;
    }

    /**
     * Only the channel check runs here; nothing is reported on resume or pause.
     */
    public static void onActivityResume(Context context) {
        if (!isChannelValid()) {
            return;
        }
    }

    public static void onActivityPause(Context context) {
        if (!isChannelValid()) {
            return;
        }
    }

    /**
     * Each call reports both a login event and a registration event, with the same type and
     * result.
     */
    public static void reportRegister(String registerType, boolean registerResult) {
        if (!isChannelValid()) {
            return;
        }
        Logger.info("TouTiaoStatics", "send register: " + registerType);
        GameReportHelper.onEventLogin(registerType, registerResult);
        GameReportHelper.onEventRegister(registerType, registerResult);
    }

    public static void reportPurchase(String name, int quantity, String price, boolean isSuccess, int failCode) {
        if (!isChannelValid()) {
            return;
        }
        Logger.info("TouTiaoStatics", "send onBuyEvent: " + name);
        // Sends a fixed content type of "account", no content id and the currency "￥"; quantity,
        // price and failCode are passed through unchanged.
        GameReportHelper.onEventPurchase("account", name, null, quantity, price, "￥", isSuccess, failCode);
    }

    public static void reportPurchaseChannel(String name, String value) {
        if (!isChannelValid()) {
            return;
        }
        // A blank name or value sends nothing; the value is sent in the event params under the key
        // "ex1".
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }
        JSONObject val = new JSONObject();
        try {
            val.put("ex1", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.info("TouTiaoStatics", "send event: " + name + ";param:" + val.toString());
        AppLog.onEventV3(name, val);
    }

    public static boolean isChannelValid() {
        // The empty check runs first, so a null channel returns false before startsWith is called.
        return !TextUtils.isEmpty(ChannelConfig.currentChannel) && ChannelConfig.currentChannel.startsWith("gallara__csj");
    }

}
