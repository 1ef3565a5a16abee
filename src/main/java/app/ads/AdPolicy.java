/*
 * Decides from remote config, VIP state and VPN state whether reward and splash ads may be
 * requested, logging the reason for each refusal; checks run in order and the first that fails
 * returns false.
 */
package app.ads;

import app.log.Logger;
import app.zenberia.AppSettings;
import app.account.PayManager;
import app.plugin.callback.VpnManager;
import app.report2.StatisticsReporter;

import com.talrobex.gallara.network.model.AdvertisementCache;

import java.util.concurrent.TimeUnit;

public class AdPolicy {

    public static final String tag = "AdMgr";

    /**
     * 是否能拉激励视频
     */
    public static boolean isRewardVideoAllowed() {
        AdvertisementCache cache = AppSettings.getAdvertisementCache();
        if (!cache.isEnterOpen()) {
            Logger.log(tag, "云控配置激励视频广告为：关");
            return false;
        }
        long lastWatchedAdGetVipTime = AppSettings.getLastWatchedAdGetVipTime();
        if (System.currentTimeMillis() - lastWatchedAdGetVipTime < TimeUnit.MINUTES.toMillis(cache
                .interval)) {
            Logger.log(tag, "激励视频广告间隔时间内不显示");
            return false;
        }

        // VIP users see reward ads only when the config's VIP switch allows it; non-VIP users skip
        // this check.
        if (PayManager.getInstance().isVip() && !cache.isVipShow()) {
            Logger.log(tag, "是Vip云控配置不显示");
            return false;
        }
        return true;
    }

    /**
     * 是否能拉 splash
     */
    public static boolean isSplashAllowed() {
        if (PayManager.getInstance().isVip()) {
            Logger.log(tag, "vip not show splash ad");
            return false;
        }
        if (!SplashAdSettings.isSplashEnabled()) {
            Logger.log(tag, "云控配置开屏广告为：关");
            return false;
        }
        // A statistic is sent for both the connected and not-connected outcome, but only once the
        // VIP and splash-switch checks have passed.
        if (VpnManager.getInstance().isConnected()) {
            StatisticsReporter.getInstance().sendStatistic("Ads", "splash_ad_on_vpn_connect",
                    false);
            Logger.log(tag, "VPN链接状态，不加载开屏广告");
            return false;
        }

        StatisticsReporter.getInstance().sendStatistic("Ads", "splash_ad_on_vpn_not_connect", false);
        return true;
    }
}
