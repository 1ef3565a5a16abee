/*
 * Wraps one stored key per VIP and account value behind typed getters and setters, with the
 * defaults PayManager relies on: 0 for the expiry, NORMAL for the status, false for the last VIP
 * flag, and empty strings for the token, phone, uid and product JSON. Most values go through
 * SharedPrefs. The bought-account flag alone goes through SharedPrefProvider under a separate file
 * name, and there is no getter for it here.
 */
package app.account;

import app.prefs.SharedPrefs;
import app.util2.GsonUtils;

import com.talrobex.gallara.network.model.PayMethodsResponse;
import com.talrobex.gallara.util.pref.SharedPrefProvider;

public class PayPrefs {
    public static long getVipExpiredTime() {
        return SharedPrefs.getLong("key_vip_expired_time", 0L);
    }

    public static void setVipExpiredTime(long value) {
        SharedPrefs.putLong("key_vip_expired_time", value);
    }

    public static int getUserVipState() {
        // Defaulting to NORMAL means a fresh install counts as an ordinary user, so isExpiredState
        // reads false.
        return SharedPrefs.getInt("key_user_vip_state", PayManager.VipStatus.NORMAL);
    }

    /**
     * PayManager passes its VipStatus code here despite the parameter's name.
     */
    public static void setUserVipState(int orderId) {
        SharedPrefs.putInt("key_user_vip_state", orderId);
    }

    public static void setLoginUid(String value) {
        SharedPrefs.putString("key_login_uid", value);
    }

    public static String getSkuDetailsJson() {
        // The empty default makes loadLocalSkuData log an error and keep an empty product list.
        return SharedPrefs.getString("key_sku_details_json_data", "");
    }

    public static void setSkuDetailsJson(String value) {
        SharedPrefs.putString("key_sku_details_json_data", value);
    }

    public static void setLastVipState(boolean value) {
        SharedPrefs.putBoolean("key_last_vip_state", value);
    }

    public static boolean getLastVipState() {
        return SharedPrefs.getBoolean("key_last_vip_state", false);
    }

    public static void setUserPhone(String value) {
        SharedPrefs.putString("key_user_phone", value);

    }

    public static String getUserPhone() {
        return SharedPrefs.getString("key_user_phone", "");
    }

    public static void setVipVerifyToken(String vipVerifyToken) {
        SharedPrefs.putString("key_vip_verify_token", vipVerifyToken);
    }

    public static String getVipVerifyToken() {
        // The empty default is what isLoggedIn treats as logged out.
        return SharedPrefs.getString("key_vip_verify_token", "");
    }

    public static String getLoginUid() {
        return SharedPrefs.getString("key_login_uid", "");
    }

    public static void setPayMethods(String json) {
        SharedPrefs.putString("key_get_pay_method", json);
    }

    public static PayMethodsResponse getPayMethods() {
        String json = SharedPrefs.getString("key_get_pay_method", "");
        // Parses the stored JSON afresh on each call, so every caller gets its own object.
        return GsonUtils.fromJson(json, PayMethodsResponse.class);
    }

    public static void setHasBuyAccountBefore(boolean isBuy) {
        SharedPrefProvider.updateBoolean("key_has_buy_account_before", isBuy, "key_buy_account_file");
    }
}
