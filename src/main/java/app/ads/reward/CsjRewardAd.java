/*
 * Loads and shows one reward video for a code id through the TTAdSdk library. loadRewardAd either
 * reuses a fresh loaded video or starts a request. The load callback wraps the video in a
 * CsjAdHolder, whose timestamp keeps it fresh for ten minutes and whose listener receives the
 * later show, close and reward events. showRewardAd plays the held video once and drops the
 * holder, so the next load fetches a new one, while the loading flag blocks overlapping requests.
 */
package app.ads.reward;

import android.app.Activity;
import android.content.Context;

import app.account.PayPrefs;
import app.ads.AdManager.RewardAdListener;
import app.ads.AdIds.AdSlot2;
import app.log.Logger;
import app.report2.StatisticsReporter;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.talrobex.gallara.application.SuperBoostApplication;

import java.util.concurrent.TimeUnit;

public class CsjRewardAd extends RewardAd {

    /**
     * Created once per instance from the application context and reused for every load.
     */
    public TTAdNative adNative;
    /**
     * Set when a request starts and cleared by the error, load and both cached callbacks; while
     * set, further load calls return at once.
     */
    public boolean loading;
    /**
     * Null before the first load callback and again after each show.
     */
    public CsjAdHolder wrapper;

    public CsjRewardAd(AdSlot2 type, String codeId, String placement) {
        super(type, codeId, placement, 1);
        adNative = TTAdSdk.getAdManager().createAdNative(SuperBoostApplication.getContext());
    }

    @Override
    public void loadRewardAd(Context context, final RewardAdListener listener) {
        // A second caller during an in-flight request gets no callback at all, not even
        // onAdFailed.
        if (loading) {
            Logger.debug("AdMgr", "CSJ激励视频正在加载返回");
            return;
        }

        if (isRewardAdReady()) {
            Logger.debug("AdMgr", "CSJ激励视频，有缓存可用，不加载返回");
            // The video's show, close and reward callbacks now go to this caller.
            wrapper.listener = listener;
            if (listener != null) {
                listener.onAdLoaded();
            }
            return;
        }

        // Reward name and amount are fixed per request; the user id comes from the phone stored in
        // PayPrefs.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setRewardName("积分") //奖励的名称
                .setRewardAmount(1)
                .setUserID(PayPrefs.getUserPhone())
                .setMediaExtra("media_extra") //用来标识自定义信息
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        // Set only after the slot is built, so the early returns above leave the flag unchanged.
        loading = true;

        StatisticsReporter.getInstance().sendStatistic("Ads", "rewardvideo_ad_loading_csj", false);
        Logger.debug("AdMgr", "rewardvideo_ad_loading_csj");

        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.error("AdMgr", "Callback --> " + "onError: " + code + ", " + message);

                // Cleared on failure so the next load call can start a fresh request.
                loading = false;

                StatisticsReporter.getInstance().sendStatistic("Ads", "rewardvideo_ad_loaded_fail_csj", false);

                if (listener != null) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Logger.debug("AdMgr", "Callback --> " + "onRewardVideoAdLoad " + "广告类型：" + ad.getRewardVideoAdType());
                loading = false;

                StatisticsReporter.getInstance().sendStatistic("Ads", "rewardvideo_ad_loaded_suc_csj", false);

                // The holder exists as soon as this callback fires, so isRewardAdReady turns true
                // now, before the video is cached; the caller's onAdLoaded waits for
                // onRewardVideoCached.
                wrapper = new CsjAdHolder(ad);
                wrapper.listener = listener;
                // Captured so these callbacks keep reaching the holder's listener after
                // showRewardAd has nulled the field.
                final CsjAdHolder holder = wrapper;

                // These callbacks fire when the video is shown later, and go to the listener of the
                // latest load call that was told this video is loaded.
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Logger.debug("AdMgr", "Callback --> " + "rewardVideoAd show");

                        StatisticsReporter.getInstance().sendStatistic("Ads", "rewardvideo_ad_show_csj", false);

                        if (holder.listener != null) {
                            holder.listener.onAdShow();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Logger.debug("AdMgr", "Callback --> " + "rewardVideoAd bar click");

                        StatisticsReporter.getInstance().sendStatistic("Ads", "rewardvideo_ad_click_csj", false);
                    }

                    @Override
                    public void onAdClose() {
                        Logger.debug("AdMgr", "Callback --> " + "rewardVideoAd close");

                        if (holder.listener != null) {
                            holder.listener.onAdClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Logger.debug("AdMgr", "Callback --> " + "rewardVideoAd complete");

                        StatisticsReporter.getInstance().sendStatistic("Ads","rewardvideo_ad_play_complete_csj", false);
                    }

                    @Override
                    public void onVideoError() {
                        Logger.error("AdMgr", "Callback --> " + "rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

                        String info = "verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName
                                + " errorCode:" + errorCode + " errorMsg:" + errorMsg;

                        Logger.debug("AdMgr", "Callback --> " + info);

                        //校验通过后才通知播放完成
                        if (rewardVerify && holder.listener != null) {
                            holder.listener.onVideoComplete();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        Logger.error("AdMgr", "Callback --> " + "rewardVideoAd has onSkippedVideo");
                    }

                });
            }

            // Both overloads of the cached callback end the loading state and report onAdLoaded,
            // whichever one the SDK invokes.
            @Override
            public void onRewardVideoCached() {
                //广告视频缓存成功回调
                loading = false;
                Logger.debug("AdMgr", "Callback --> " + "onRewardVideoCached");
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                loading = false;
                Logger.debug("AdMgr", "Callback --> " + "onRewardVideoCached");
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }


    @Override
    public boolean isRewardAdReady() {
        // Fresh means loaded under ten minutes ago; a shown video is never ready because
        // showRewardAd drops the holder.
        return wrapper != null && wrapper.isFresh();
    }

    @Override
    public boolean showRewardAd(Activity act) {
        // Calling show without a loaded holder reports false and changes nothing.
        if (wrapper == null) {
            Logger.error("AdMgr", "CSJ mRewardVideoWrapper is null");
            return false;
        }

        wrapper.getAd().showRewardVideoAd(act);

        // Dropping the holder right after show makes isRewardAdReady false, so the next load
        // requests a new video; show events still reach the listener through the captured holder.
        wrapper.clear();
        wrapper = null;
        return true;
    }

    /**
     * Pairs a loaded video with the wall-clock time its load callback arrived and the listener its
     * show callbacks go to.
     */
    public static class CsjAdHolder {
        public TTRewardVideoAd ad;
        /**
         * Milliseconds from System.currentTimeMillis at the moment the load callback built this
         * holder.
         */
        public long loadedAt;
        public RewardAdListener listener;

        public CsjAdHolder(TTRewardVideoAd ad) {
            this.ad = ad;
            this.loadedAt = System.currentTimeMillis();
        }

        public void clear() {
            ad = null;
        }

        public boolean isFresh() {
            // Example: loaded at 1000000 ms, it is fresh at 1599999 (599999 < 600000) and stale at
            // 1600000. The wall clock is used, so changing the device time moves the cut-off.
            return System.currentTimeMillis() - loadedAt < TimeUnit.MINUTES.toMillis(10);
        }

        public TTRewardVideoAd getAd() {
            return ad;
        }
    }
}
