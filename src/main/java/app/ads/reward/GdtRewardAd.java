/*
 * Loads and shows one reward video for a code id through the RewardVideoAD class. loadRewardAd
 * reuses a fresh holder, or drops the old one and creates a new RewardVideoAD, stored in a
 * GdtAdHolder before loading starts. Load outcomes go to the listener of that call, while show,
 * reward and close go to the showListener field, which each load call that is served or starts a
 * request replaces. The holder is dropped when the video shows, so the next load fetches anew.
 */
package app.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import app.ads.AdManager.RewardAdListener;
import app.ads.AdIds.AdSlot2;
import app.log.Logger;
import app.report2.StatisticsReporter;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class GdtRewardAd extends RewardAd {

    /**
     * Set before the request and cleared by onADLoad, onVideoCached and onError; while set, load
     * calls return without any callback.
     */
    public boolean loading = false;

    public GdtAdHolder wrapper;
    /**
     * Listener of the latest load call told the video is loaded; show, close and reward go to it.
     */
    public RewardAdListener showListener;

    public GdtRewardAd(AdSlot2 type, String codeId, String placement) {
        super(type, codeId, placement, 2);
    }


    @Override
    public void loadRewardAd(Context context, final RewardAdListener listener) {
        if (loading) {
            Logger.debug("AdMgr", "Gdt激励视频正在加载返回");
            return;
        }

        if (isRewardAdReady()) {
            Logger.debug("AdMgr", "Gdt激励视频，有缓存可用，不加载返回");
            // A caller served from the cached video takes over its show, reward and close
            // callbacks.
            showListener = listener;
            if (listener != null) {
                listener.onAdLoaded();
            }
            return;
        }

        // An expired holder is discarded before the new request replaces it.
        if (wrapper != null) {
            Logger.debug("AdMgr", "mRewardVideoWrapper destroy");
            wrapper.clear();
            wrapper = null;
        }

        loading = true;
        // Set before the request so the show events of the coming video reach this caller.
        showListener = listener;

        StatisticsReporter.getInstance().sendStatistic("Ads", "rewardvideo_ad_loading_gdt", false);
        Logger.debug("AdMgr", "rewardvideo_ad_loading_gdt");

        RewardVideoAD ad = new RewardVideoAD(context, codeId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                Logger.debug("AdMgr", "GDT 激励视频广告加载完成");
                loading = false;
                StatisticsReporter.getInstance().sendStatistic("Ads", "rewardvideo_ad_loaded_suc_gdt", false);
            }

            @Override
            public void onVideoCached() {
                loading = false;
                Logger.debug("AdMgr", "GDT 激励视频广告onVideoCached");
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onADShow() {
                Logger.debug("AdMgr", "GDT 激励视频广告onADShow");

                StatisticsReporter.getInstance().sendStatistic("Ads", "rewardvideo_ad_show_gdt", false);

                // Dropping the holder on show makes the video unready, so a later load creates a
                // new RewardVideoAD instead of reusing this one.
                if (wrapper != null) {
                    wrapper = null;
                }

                if (showListener != null) {
                    showListener.onAdShow();
                }
            }

            @Override
            public void onADExpose() {
                Logger.debug("AdMgr", "GDT 激励视频广告曝光 onADExpose");
            }

            @Override
            public void onReward(Map<String, Object> map) {
                Logger.debug("AdMgr", "GDT 激励视频触发激励onReward");
                if (showListener != null) {
                    showListener.onVideoComplete();
                }
            }

            @Override
            public void onADClick() {
                Logger.debug("AdMgr", "GDT 激励视频广告onADClick");
                StatisticsReporter.getInstance().sendStatistic("Ads", "rewardvideo_ad_click_gdt", false);
            }

            @Override
            public void onVideoComplete() {
                Logger.debug("AdMgr", "GDT 激励视频广告onVideoComplete");
                StatisticsReporter.getInstance().sendStatistic("Ads","rewardvideo_ad_play_complete_gdt", false);
            }

            @Override
            public void onADClose() {
                Logger.debug("AdMgr", "GDT 激励视频广告onADClose");
                if (showListener != null) {
                    showListener.onAdClose();
                }
            }

            @Override
            public void onError(AdError adError) {
                loading = false;
                Logger.error("AdMgr",
                        "GDT 激励视频广告adError=" + adError.getErrorMsg() + " error code=" + adError.getErrorCode());

                StatisticsReporter.getInstance().sendStatistic("Ads", "rewardvideo_ad_loaded_fail_gdt", false);

                // The captured listener, not showListener: a load failure goes to the caller that
                // started this request.
                if (listener != null) {
                    listener.onAdFailed();
                }
            }
        }, true);

        //创建广告对象后保存
        wrapper = new GdtAdHolder(ad);

        //开始加载广告
        ad.loadAD();
    }

    @Override
    public boolean isRewardAdReady() {
        // Also false once onADShow has run, since that drops the holder.
        return wrapper != null && wrapper.isFresh();
    }

    @Override
    public boolean showRewardAd(Activity act) {
        if (wrapper == null) {
            Logger.error("AdMgr", "GDT mRewardVideoWrapper is null");
            return false;
        }

        // An ad already shown is dropped and refused, so the next load starts a new request.
        if (wrapper.getAd().hasShown()) {
            Logger.error("AdMgr", "GDT 激励视频广告 已经展示过了");
            wrapper = null;
            return false;
        }

        Logger.debug("AdMgr", "显示广点通广告");
        // The holder stays until onADShow drops it, so a second show before then reaches the
        // hasShown check above.
        wrapper.getAd().showAD(act);
        return true;
    }


    public static class GdtAdHolder {
        public RewardVideoAD ad;
        public long loadedAt;

        public GdtAdHolder(RewardVideoAD ad) {
            this.ad = ad;
            this.loadedAt = System.currentTimeMillis();
        }

        public void clear() {
            ad = null;
        }

        public boolean isFresh() {
            // Compares the boot-relative clock with the ad's expire timestamp minus a one-second
            // margin. Example: with expiry at 50000 ms it is fresh at 48999 and stale at 49000.
            return SystemClock.elapsedRealtime() < ad.getExpireTimestamp() - 1000;
        }

        public RewardVideoAD getAd() {
            return ad;
        }

    }
}
