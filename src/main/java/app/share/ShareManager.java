package app.share;

import android.content.Context;

import androidx.annotation.UiThread;

import app.share.weixin.WeixinCircleHandler;
import app.share.weixin.WeixinHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShareManager {
    public static final String TAG = "ShareManager";
    /**
     * One cached handler per channel. Handlers hold only the application context, so a static
     * cache retains no activity.
     */
    public static Map<ShareChannel, ShareTarget> handlers = new ConcurrentHashMap<>();

    public static class ResultCode {
        public static int SUCCESS = 0;
        public static int CANCEL = 1;
        public static int DENIED = 2;
        public static int UNKNOWN = 3;
    }
    @UiThread
    public static ShareTarget getHandler(Context context, ShareChannel platform) {
        // platform must not be null, because ConcurrentHashMap rejects null keys. Lookup and
        // insert are separate steps, so creation relies on a single calling thread.
        ShareTarget handler = handlers.get(platform);
        if (handler == null) {
            if (platform == ShareChannel.WEIXIN) {
                handler = new WeixinHandler(context.getApplicationContext());
            } else if (platform == ShareChannel.WEIXIN_CIRCLE) {
                handler = new WeixinCircleHandler(context.getApplicationContext());
            }
            // A channel without a branch above leaves handler null, and put then throws
            // NullPointerException.
            handlers.put(platform, handler);
        }
        return handler;
    }

}
