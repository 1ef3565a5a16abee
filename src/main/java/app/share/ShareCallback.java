package app.share;

/**
 * code is one of ShareManager.ResultCode, and UNKNOWN is used when no response arrived.
 */
public interface ShareCallback {
    void onShareResult(ShareChannel channel, int code, String msg);
}
