/*
 * Defines what each platform provider implements: map a placement to a reward ad, and load, check
 * and show the reward video. The shared ads map caches one reward ad per code id.
 */
package app.ads.provider;

import android.app.Activity;
import android.content.Context;

import app.ads.AdManager.RewardAdListener;
import app.ads.AdIds.AdSlot2;
import app.ads.reward.RewardAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdProvider {

    /**
     * Keyed by code id and filled by the subclasses' createOrGetAd, so every call for one code id
     * reaches the same ad object.
     */
    public Map<String,RewardAd> ads = new ConcurrentHashMap<>();

    public abstract RewardAd getAdForPlacement(AdSlot2 type, String placement);


    public abstract RewardAd createOrGetAd(String codeId,AdSlot2 type, String placement);


    public abstract String resolveCodeId(String placement);

    public abstract void loadRewardAd(Context context, RewardAdListener listener);

    public abstract boolean isRewardAdReady();

    public abstract boolean showRewardAd(Activity activity);
}
