/*
 * Same flow as the other provider, backed by GdtRewardAd. placementCodes maps a placement to a
 * code id, and createOrGetAd caches one ad per code id in the shared map. Load, ready and show all
 * reach that cached instance, so its loading flag, holder and show listener persist between calls.
 * Only the reward scene gets a code id here.
 */
package app.ads.provider;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.ads.AdManager.RewardAdListener;
import app.ads.AdIds.AdSlot2;
import app.ads.AdIds.ChannelAdIds;
import app.ads.AdIds.SceneIds;
import app.ads.reward.GdtRewardAd;
import app.ads.reward.RewardAd;

import java.util.HashMap;

public class GdtAdProvider extends AdProvider {

    //保存每个广告位对应的代码位Id
    public HashMap<String, String> placementCodes = new HashMap<>();

    public GdtAdProvider(){
        // The single registered placement; getAdForPlacement returns null for any other.
        placementCodes.put(SceneIds.rewardScene, ChannelAdIds.secondUnitId);
    }

    /**
     * Synchronized check-then-insert: concurrent first calls for one code id still produce one
     * GdtRewardAd, and the type and placement of later calls are ignored.
     */
    @Override
    public synchronized RewardAd createOrGetAd(String codeId, AdSlot2 type, String placement) {
        RewardAd ad = ads.get(codeId);
        if (ad == null) {
            ad = new GdtRewardAd(type, codeId, placement);
            ads.put(codeId, ad);
        }
        return ad;
    }

    @Override
    public RewardAd getAdForPlacement(AdSlot2 type, String placement) {
        String codeId = placementCodes.get(placement);
        if (TextUtils.isEmpty(codeId)) {
            return null;
        }
        return createOrGetAd(codeId, type, placement);
    }

    @Override
    public String resolveCodeId(String placement) {
        return null;
    }

    @Override
    public void loadRewardAd(Context context, RewardAdListener listener) {
        String codeId = placementCodes.get(SceneIds.rewardScene);
        // With no code id the caller is told at once through onAdFailed rather than left waiting.
        if (TextUtils.isEmpty(codeId)) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }

        RewardAd ad = createOrGetAd(codeId, AdSlot2.REWARD_VIDEO, SceneIds.rewardScene);
        ad.loadRewardAd(context, listener);
    }

    @Override
    public boolean showRewardAd(Activity activity) {
        // Show is refused unless a fresh video exists, which also means codeId below is non-empty.
        if (!isRewardAdReady()) {
            return false;
        }
        String codeId = placementCodes.get(SceneIds.rewardScene);
        RewardAd ad = createOrGetAd(codeId, AdSlot2.REWARD_VIDEO, SceneIds.rewardScene);
        return ad.showRewardAd(activity);
    }

    @Override
    public boolean isRewardAdReady() {
        String codeId = placementCodes.get(SceneIds.rewardScene);
        if (TextUtils.isEmpty(codeId)) {
            return false;
        }

        RewardAd ad = createOrGetAd(codeId, AdSlot2.REWARD_VIDEO, SceneIds.rewardScene);
        return ad.isRewardAdReady();
    }

}
