// Stand-in for the Pangle (CSJ) ad SDK's TTAdNative: loads a reward video or a splash ad. No
// network: a request fails (onError) when the SDK was not initialised or the code id is empty,
// otherwise the ad is delivered on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TTAdNative {

    public static final int ERROR_NOT_INITIALIZED = -1;
    public static final int ERROR_CODE_ID_EMPTY = 40006;

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                String error = check(slot);
                if (error != null) {
                    listener.onError(errorCode(slot), error);
                    return;
                }
                TTRewardVideoAd ad = new TTRewardVideoAd(slot);
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached(ad);
            }
        });
    }

    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeoutMs) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                String error = check(slot);
                if (error != null) {
                    listener.onError(errorCode(slot), error);
                    return;
                }
                listener.onSplashAdLoad(new TTSplashAd(context));
            }
        });
    }

    private static String check(AdSlot slot) {
        if (!TTAdSdk.isInitialized()) {
            return "TTAdSdk is not initialized";
        }
        if (slot == null || TextUtils.isEmpty(slot.getCodeId())) {
            return "code id is empty";
        }
        return null;
    }

    private static int errorCode(AdSlot slot) {
        return TTAdSdk.isInitialized() ? ERROR_CODE_ID_EMPTY : ERROR_NOT_INITIALIZED;
    }
}
