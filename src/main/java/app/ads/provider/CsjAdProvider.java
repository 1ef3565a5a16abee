/*
 * Routes reward-video requests to a CsjRewardAd cached per code id. Each method looks up the code
 * id for a placement in placementCodes, then gets the cached ad through createOrGetAd. Load,
 * readiness check and show therefore all act on the same instance and share its loading flag and
 * loaded video. Only the reward scene is registered, and the load, ready and show paths always use
 * it.
 */
package app.ads.provider;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.ads.AdManager.RewardAdListener;
import app.ads.AdIds.AdSlot2;
import app.ads.AdIds.AltChannelAdIds;
import app.ads.AdIds.SceneIds;
import app.ads.reward.CsjRewardAd;
import app.ads.reward.RewardAd;

import java.util.HashMap;

public class CsjAdProvider extends AdProvider {


    //保存每个广告位对应的代码位Id
    public HashMap<String, String> placementCodes = new HashMap<>();

    public CsjAdProvider() {
        // Without this entry every reward call below stops early: load reports onAdFailed, and
        // ready and show return false.
        placementCodes.put(SceneIds.rewardScene, AltChannelAdIds.secondUnitId);

    }

    /**
     * Synchronized so two callers asking for a new code id at once still get one instance; the
     * type and placement of the first call stay with it.
     */
    @Override
    public synchronized RewardAd createOrGetAd(String codeId, AdSlot2 type, String placement) {
        RewardAd ad = ads.get(codeId);
        if (ad == null) {
            ad = new CsjRewardAd(type, codeId, placement);
            ads.put(codeId, ad);
        }
        return ad;
    }

    @Override
    public RewardAd getAdForPlacement(AdSlot2 type, String placement) {
        String codeId = placementCodes.get(placement);
        // Any placement not registered in the constructor yields null rather than an ad.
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
        // The ready check already rejects a missing code id, so the lookup below always finds one.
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
