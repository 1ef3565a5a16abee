/*
 * Base type shared by the two platform reward ads: it holds the code id, placement, slot type and
 * a platform number, and declares the load, show and ready check each subclass implements.
 */
package app.ads.reward;

import android.app.Activity;
import android.content.Context;

import app.ads.AdManager.RewardAdListener;
import app.ads.AdIds.AdSlot2;

public abstract class RewardAd {
    //1 穿山甲
    //2 广点通
    public int platform;
    public String codeId;
    public String placement;
    public AdSlot2 adType;

    /**
     * CsjRewardAd passes 1 and GdtRewardAd passes 2 as the platform number.
     */
    public RewardAd(AdSlot2 type, String codeId, String placement, int platform) {
        this.codeId = codeId;
        this.adType = type;
        this.placement = placement;
        this.platform = platform;
    }

    public abstract void loadRewardAd(Context context, RewardAdListener listener);

    public abstract boolean showRewardAd(Activity act);

    public abstract boolean isRewardAdReady();

    public String getPlacement() {
        return placement;
    }

    public int getPlatform() {
        return platform;
    }
}
