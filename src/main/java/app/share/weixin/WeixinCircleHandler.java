package app.share.weixin;

import android.content.Context;

import app.share.ShareChannel;

/**
 * Differs only by channel, which selects the timeline scene. That scene is available only when the
 * installed client meets the API threshold in getScene.
 */
public class WeixinCircleHandler extends WeixinHandler {
    public WeixinCircleHandler(Context context) {
        super(context, ShareChannel.WEIXIN_CIRCLE);
    }
}
