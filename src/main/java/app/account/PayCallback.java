package app.account;

/**
 * Listener for account and vip changes. PayManager holds at most one, set through setCallback.
 */
public interface PayCallback {
    /**
     * 未登录 (PayManager.notifyLoginNeeded); the purchase screens also run it when a payment did
     * not succeed, to show the continue-payment dialog
     */
    void onLoginNeeded();

    /**
     * vip数据刷新
     */
    void onVipDataLoaded();

    /**
     * 登出 (PayManager.logout), and the payment-succeeded notice (PayManager.onAlipaySuccess):
     * the purchase screens, the listeners while a payment runs, handle it as a successful payment
     */
    void onLogout();

    /**
     * vip信息更新
     */
    void onVipStatusUpdated();
}
