// Stand-in for the Pangle (CSJ) ad SDK entry point, com.bytedance.sdk.openadsdk.TTAdSdk: init
// checks the config and reports success or failure on the main thread; getAdManager hands out the
// one TTAdManager. Loads made before a successful init fail.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager MANAGER = new TTAdManager();
    private static volatile boolean initialized;

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config, final InitCallback callback) {
        final boolean ok = context != null && config != null && !TextUtils.isEmpty(config.getAppId());
        if (ok) {
            initialized = true;
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.success();
                } else {
                    callback.fail(4000, "app id is empty");
                }
            }
        });
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    static boolean isInitialized() {
        return initialized;
    }
}
