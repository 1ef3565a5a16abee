package app.share;

/**
 * Each value needs its own branch in ShareManager.getHandler.
 */
public enum ShareChannel {
    WEIXIN,
    WEIXIN_CIRCLE


}
