/*
 * Keeps the app-wide VIP state and product list in one lazily created object, seeded at
 * construction from values PayPrefs stored earlier and refreshed when updateVipStatus receives a
 * server answer. updateVipStatus and clearVipData write the same fields back to PayPrefs, so
 * memory and storage move together. After each status update the single registered PayCallback
 * hears onVipStatusUpdated and the floating window's visibility is recomputed. A 403 answer and a
 * successful account deletion both end in clearVipData.
 */
package app.account;

import android.text.TextUtils;

import app.account.sku.SkuItem;
import app.floatconfig.MainFloatManager;
import app.log.Logger;
import app.ui.widget.VipManager;
import app.util.AppContext;
import app.util.Callback;
import app.util2.ToastUtils;

import com.talrobex.gallara.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
    public static final String TAG = "PayManager";
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Volatile so that getInstance's double-checked locking hands other threads a fully
     * constructed object.
     */
    public static volatile PayManager instance;

    /**
     * Refilled from the stored product JSON by loadLocalSkuData; getSkuList returns this same list
     * object, so callers see later reloads.
     */
    public List<SkuItem> skuList;
    // vip到期时间戳
    public long vipEndTime;
    // 是否加载完vip状态
    public boolean statusLoaded;
    /**
     * True only when the last status was VipStatus.VIP; trial or pending users read false here.
     */
    public boolean isVip;
    /**
     * Holds the server's now_status code; a missing field reads as 0, which matches none of the
     * VipStatus codes.
     */
    public int vipStatus;
    /**
     * Only one listener is held: setCallback replaces the earlier one, and every notify path skips
     * the call while it is null.
     */
    public PayCallback callback;
    /**
     * Set from has_buy_account and written to PayPrefs, but the constructor does not read it back,
     * so it starts false.
     */
    public boolean hasBuyAccount;

    /**
     * Starts from the last stored vip state and products so the UI has values before the server
     * answers. statusLoaded stays false until updateVipStatus runs.
     */
    public PayManager() {
        // Must exist before loadLocalSkuData runs, because that method clears and fills this list.
        skuList = new ArrayList<>();
        loadLocalSkuData();
        isVip = PayPrefs.getLastVipState();
        vipStatus = PayPrefs.getUserVipState();
        // Runs after the stored state is read, so vipEndTime starts at 0 and the first expiry
        // lookup falls back to PayPrefs.
        resetFields();
    }

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    private void resetFields() {
        statusLoaded = false;
        vipEndTime = 0;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    /**
     * The listener is told right after the request is issued, without waiting for any server
     * answer.
     */
    public void logout() {
        AccountRequests.logout(null);
        if (callback != null) {
            callback.onLogout();
        }
    }

    /**
     * The payment SDK answered paid: the listener hears it (PayCallback.onLogout, the purchase
     * screens' pay-success handler) and the VIP state is fetched again, which ends in
     * onVipStatusUpdated.
     */
    public void onAlipaySuccess() {
        if (callback != null) {
            callback.onLogout();
        }
        AccountRequests.fetchUserInfo(true, null);
    }

    /**
     * When both memory and storage hold 0, this formats the epoch instead of returning empty text
     * as getExpireText does (for example 1970-01-01 in UTC).
     */
    public String getExpireDate() {
        if (vipEndTime <= 0) {
            vipEndTime = PayPrefs.getVipExpiredTime();
        }
        return formatDate(vipEndTime, "yyyy-MM-dd");
    }

    public List<SkuItem> getSkuList() {
        return skuList;
    }

    @VipStatus
    public int getVipStatus() {
        return vipStatus;
    }

    public void notifyVipRefresh() {
        if (callback != null) {
            callback.onVipDataLoaded();
        }
    }

    /**
     * clearVipData empties the token, so after a 403 or an account deletion this returns false.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(PayPrefs.getVipVerifyToken());
    }

    public boolean isStatusLoaded() {
        return statusLoaded;
    }

    public boolean isVip() {
        return isVip;
    }

    public boolean isExpiredState() {
        // Reads storage rather than the vipStatus field; updateVipStatus writes one into the
        // other, so they agree after each update.
        return PayPrefs.getUserVipState() == VipStatus.EXPIRED || PayPrefs.getUserVipState() == VipStatus.LAPSED;
    }

    /**
     * Synchronized on the same object as updateVipStatus, so a reload and a status update never
     * interleave.
     */
    public synchronized void loadLocalSkuData() {
        String json = PayPrefs.getSkuDetailsJson();
        if (TextUtils.isEmpty(json)) {
            Logger.error(TAG, "load local sku data is empty!");
            return;
        }
        JSONArray skuDetails;
        try {
            skuDetails = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error(TAG, "init local sku json data exception! " + "error=" + e.toString());
            return;
        }
        // Clearing only after the whole string parsed keeps the old list when the stored JSON is
        // unreadable.
        skuList.clear();
        // A bad element throws out of the loop, leaving the items parsed before it in the list.
        try {
            for (int i = 0; i < skuDetails.length(); i++) {
                JSONObject sku = skuDetails.getJSONObject(i);
                parseSkuItem(sku);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearVipData() {
        // statusLoaded becomes false here, so isStatusLoaded reports false until updateVipStatus
        // runs again.
        resetFields();
        isVip = false;
        // Reset in memory too: updateVipStatus persists this field after a 403.
        vipStatus = VipStatus.NORMAL;
        hasBuyAccount = false;
        PayPrefs.setVipExpiredTime(0);
        PayPrefs.setUserPhone("");
        PayPrefs.setVipVerifyToken("");
        PayPrefs.setLastVipState(false);
        PayPrefs.setLoginUid("");
        PayPrefs.setUserVipState(VipStatus.NORMAL);
        PayPrefs.setHasBuyAccountBefore(false);
        VipManager.getInstance().updateRemainingTime(0);
    }

    /**
     * SOURCE retention keeps the annotation out of compiled code; the constants are plain ints at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface VipStatus {
        // 普通用户
        int NORMAL = 1000;
        // vip
        int VIP = 1001;
        // 试用用户
        int TRIAL = 1002;
        // 待生效用户
        int PENDING = 1003;
        // 过期用户
        int EXPIRED = 1004;
        // 流失用户
        int LAPSED = 1005;
    }

    public String getExpireText() {
        if (vipEndTime <= 0) {
            vipEndTime = PayPrefs.getVipExpiredTime();
        }
        // An expiry of 0 in memory and in storage means none is known, so no text is shown.
        if (vipEndTime == 0) {
            return "";
        }
        return "到期时间 " + formatDate(vipEndTime, "yyyy-MM-dd");
    }

    public synchronized void updateVipStatus(int rsCode, JSONObject rs) {
        // After clearing, the 403 path still falls through to the shared tail: it stores the
        // cleared values, marks the status loaded and notifies the listener.
        if (rsCode == 403) {
            clearVipData();
            ToastUtils.showToast(AppContext.getContext().getString(R.string.message_account_exit));
        } else {
            // A null answer returns before the shared tail, so statusLoaded, storage and the
            // listener all stay as they were.
            if (rs == null) {
                Logger.error(TAG, "vip data is null");
                return;
            }

            Logger.print("vip status:" + rs.toString());
            vipStatus = rs.optInt("now_status");
            hasBuyAccount = rs.optBoolean("has_buy_account");
            PayPrefs.setHasBuyAccountBefore(hasBuyAccount);
            // For example, vip_end_day 86400 becomes 86400000 ms; a missing field gives 0, which
            // getExpireText shows as no text.
            vipEndTime = rs.optLong("vip_end_day") * 1000L; // 秒转换为毫秒
            long remainTime = rs.optLong("remain_time"); // 秒
            isVip = vipStatus == VipStatus.VIP;
            VipManager.getInstance().updateRemainingTime(remainTime * 1000L); // 秒转换为毫秒
        }
        // Shared by both branches, so storage always ends up matching the in-memory fields.
        PayPrefs.setVipExpiredTime(vipEndTime);
        statusLoaded = true;
        PayPrefs.setUserVipState(vipStatus);
        PayPrefs.setLastVipState(isVip);
        if (callback != null) {
            callback.onVipStatusUpdated();
        }
        // Called after the listener so the floating window reads the status just stored.
        MainFloatManager.getInstance().updateVisibility();
    }

    public void notifyLoginNeeded() {
        if (callback != null) {
            callback.onLoginNeeded();
        }
    }

    private void parseSkuItem(JSONObject sku) {
        if (sku == null) {
            return;
        }
        SkuItem skuItem = new SkuItem();
        skuItem.id = sku.optString("id");
        skuItem.title = sku.optString("title");
        // opt methods turn missing fields into empty strings, 0 or false instead of throwing.
        skuItem.price = sku.optString("now_price");
        skuItem.oldPrice = sku.optString("old_price");
        skuItem.discountTip = sku.optString("discount_tip");
        skuItem.months = sku.optInt("mon_len");
        skuItem.isRecommend = sku.optBoolean("is_recommend");

        skuList.add(skuItem);
    }

    public static String formatDate(long timeMillis, String formatPattern) {
        Date date = new Date(timeMillis);
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
        return sdf.format(date);
    }

    public void cancelAccount(Callback<Void, Void> callback) {
        AccountRequests.deleteAccount(in -> {
            // Only a non-null answer with errno 0 clears the data and calls back; any other answer
            // is dropped without reporting it.
            if (in != null) {
                int errno = in.optInt("errno");
                if (errno == 0) {
                    // 注销账号成功
                    Logger.debug("Account", "账户注销成功");
                    clearVipData();
                    if (callback != null) {
                        callback.apply(null);
                    }
                }
            }
            return null;
        });
    }
}
