// Stand-in for the GDT (Tencent Youlianghui) ad SDK's reward video. It draws nothing. loadAD
// reports onADLoad and onVideoCached on the main thread (or onError when the SDK was not
// initialised or the position id is empty); showAD, once per loaded ad, reports onADShow and
// onADExpose, then after PLAY_MS onVideoComplete, onReward (with a "transId") and onADClose.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RewardVideoAD {

    /** How long the stand-in "plays" between show and complete. */
    public static final long PLAY_MS = 1000;
    /** How long a loaded video stays valid (against SystemClock.elapsedRealtime). */
    public static final long VALID_MS = 30 * 60 * 1000L;

    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean shown;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        final AdError error = GDTADManager.getInstance().checkRequest(posId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    if (listener != null) {
                        listener.onError(error);
                    }
                    return;
                }
                loaded = true;
                shown = false;
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
                if (listener != null) {
                    listener.onADLoad();
                    listener.onVideoCached();
                }
            }
        });
    }

    public void showAD(Activity activity) {
        if (!loaded || shown || activity == null) {
            return;
        }
        shown = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADShow();
                    listener.onADExpose();
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoComplete();
                    Map<String, Object> reward = new HashMap<>();
                    reward.put("transId", UUID.randomUUID().toString());
                    listener.onReward(reward);
                    listener.onADClose();
                }
            }
        }, PLAY_MS);
    }

    public boolean hasShown() {
        return shown;
    }

    /** SystemClock.elapsedRealtime() until which the loaded video is valid; 0 before a load. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
