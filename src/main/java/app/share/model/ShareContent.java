package app.share.model;

/**
 * getType must match the subclass, because WeixinHandler casts by it. Other type values are
 * ignored.
 */
public abstract class ShareContent {

    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;

    public abstract int getType();
}
