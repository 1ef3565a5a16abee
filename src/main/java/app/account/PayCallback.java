package app.account;

/**
 * Listener for account and vip changes. PayManager holds at most one, set through setCallback.
 */
public interface PayCallback {
    /**
     * 未登录
     */
    void onLoginNeeded();

    /**
     * vip数据刷新
     */
    void onVipDataLoaded();

    /**
     * 支付成功 (PayManager.onAlipaySuccess; PayManager.logout also calls it)
     */
    void onLogout();

    /**
     * vip信息更新
     */
    void onVipStatusUpdated();
}
