/*
 * Routes reward-video requests across ad providers in an order read from preferences. init must
 * run first: it starts both SDKs and registers a provider per channel code in providers, and until
 * then every lookup misses. Loading, readiness checks and showing each parse the reward scene's
 * priority list and walk it by index recursively, skipping codes with no provider. Loading moves
 * on when a provider reports failure and tells the caller of failure only once the list is used
 * up. loadRewardVideo first checks the remote switch and the minimum interval since the last
 * rewarded watch.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.log.Logger;
import app.ads.provider.AdProvider;
import app.ads.provider.CsjAdProvider;
import app.ads.provider.GdtAdProvider;
import app.zenberia.AppSettings;

import com.talrobex.gallara.network.model.AdvertisementCache;
import com.qq.e.comm.managers.GDTADManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 广告SDK统一管理相关
 */

public class AdManager {

    public static final String tag = "AdMgr";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile AdManager instance;

    public static final int priorityPrimary = 1;
    public static final int prioritySecondary = 2;

    /**
     * Keyed by channel code and filled only by init, so before init every lookup returns null and
     * every priority walk falls through to its failure result.
     */
    public Map<String, AdProvider> providers = new HashMap<>();

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化广告sdk
     */
    public void init(Context context) {
        TtSdkInitializer.init(context);
        GDTADManager.getInstance().initWith(context, AdIds.gdtAppId);

        // Calling init again replaces both providers with new instances under the same codes.
        providers.put(AdIds.ChannelCodes.channelOne, new CsjAdProvider());
        providers.put(AdIds.ChannelCodes.channelTwo, new GdtAdProvider());
    }

    public interface RewardAdListener {
        void onAdLoaded();
        void onAdShow();
        void onAdFailed();
        void onVideoComplete();
        void onAdClose();
    }

    public void loadRewardVideo(final Context context, final RewardAdListener listener) {
        AdvertisementCache cache = AppSettings.getAdvertisementCache();
        if (!cache.isEnterOpen()) {
            Logger.log(tag, "云控配置激励视频广告为：关，不加载广告");
            return;
        }
        long lastWatchedAdGetVipTime = AppSettings.getLastWatchedAdGetVipTime();
        // Example: with interval 30 the window is 1,800,000 ms, so a reward watched ten minutes
        // ago stops loading here without calling the listener.
        if (System.currentTimeMillis() - lastWatchedAdGetVipTime < TimeUnit.MINUTES.toMillis
                (cache.interval)) {
            Logger.log(tag, "激励视频广告间隔时间内，不加载广告");
            return;
        }

        List<String> priority = parsePriority(AdIds.SceneIds.rewardScene);
        loadFrom(context, priority, AdIds.SceneIds.rewardScene, 0, listener);
    }

    public boolean showRewardVideo(final Activity activity) {
        List<String> priority = parsePriority(AdIds.SceneIds.rewardScene);
        return showFrom(activity, priority, 0);
    }

    public boolean isRewardVideoLoaded() {
        return isLoadedFrom(parsePriority(AdIds.SceneIds.rewardScene), 0);
    }

    /**
     * Returns true at the first code, from index onward, that has a registered provider reporting
     * a ready ad; an empty or used-up list yields false.
     */
    public boolean isLoadedFrom(List<String> priority, int index) {
        if (priority == null) {
            return false;
        }
        if (index >= priority.size()) {
            return false;
        }

        AdProvider provider = providers.get(priority.get(index));
        if (provider == null) {
            return isLoadedFrom(priority, index + 1);
        }
        if (!provider.isRewardAdReady()) {
            return isLoadedFrom(priority, index + 1);
        }
        return true;
    }

    public boolean showFrom(Activity activity, List<String> priority, int index) {
        if (priority == null) {
            Logger.warn(tag, "recuShowRewardVideo priority is empty");
            return false;
        }
        if (index >= priority.size()) {
            Logger.warn(tag, "priority size=" + priority.size() + " index=" + index);
            return false;
        }

        AdProvider provider = providers.get(priority.get(index));
        if (provider == null) {
            return showFrom(activity, priority, index + 1);
        }
        if (!provider.isRewardAdReady()) {
            return showFrom(activity, priority, index + 1);
        }
        // Returning true only means showRewardAd was handed to the first ready provider in
        // priority order.
        provider.showRewardAd(activity);
        return true;
    }

    public void loadFrom(
            final Context context, final List<String> priority, final String adIdKey, final int
            index, final RewardAdListener listener) {
        if (priority == null) {
            notifyFailed(listener);
            return;
        }
        if (index >= priority.size()) {
            notifyFailed(listener);
            return;
        }

        // Example: priority ["1002","1001"] tries the provider for 1002 first; if it reports
        // failure, the wrapper below retries with 1001, and if that fails too, index reaches 2 and
        // the caller gets a single onAdFailed.
        AdProvider provider = providers.get(priority.get(index));
        if (provider == null) {
            loadFrom(context, priority, adIdKey, index + 1, listener);
        } else {
            // The wrapper forwards every event except failure to the caller, null-checking
            // listener each time.
            provider.loadRewardAd(context, new RewardAdListener() {
                @Override
                public void onAdLoaded() {
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }

                @Override
                public void onAdShow() {
                    if (listener != null) {
                        listener.onAdShow();
                    }
                }

                @Override
                public void onAdFailed() {
                    // Failure is not forwarded but turned into a try of the next code; the caller
                    // only hears of failure from notifyFailed at the end of the list.
                    loadFrom(context, priority, adIdKey, index + 1, listener);
                }

                @Override
                public void onVideoComplete() {
                    if (listener != null) {
                        listener.onVideoComplete();
                    }
                }

                @Override
                public void onAdClose() {
                    if (listener != null) {
                        listener.onAdClose();
                    }
                }
            });
        }
    }

    /**
     * 解析优先级
     */
    public List<String> parsePriority(String adIdKey) {
        // Always returns a non-null list, which is empty when no string is stored or the string is
        // not a JSON array.
        List<String> priority = new ArrayList<>();
        String ttPriority = SplashAdSettings.getPriority(adIdKey);
        if (TextUtils.isEmpty(ttPriority)) {
            return priority;
        }
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(ttPriority);
        } catch (JSONException e) {
            e.printStackTrace();
            return priority;
        }
        try {
            int size = jsonArray.length();
            if (size > 0) {
                priority.clear();
                for (int i = 0; i < size; i++) {
                    // If getString throws midway, the codes read before it are kept and returned.
                    priority.add(jsonArray.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return priority;
    }

    public void notifyFailed(RewardAdListener listener) {
        if (listener != null) {
            listener.onAdFailed();
        }
    }

}
