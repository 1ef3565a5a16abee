/*
 * Builds the app's remote configuration requests, sends them through ModuleApiClient, and writes
 * each reply into local settings or passes it to a caller. Each nested task is a ModuleRequest
 * that gives a module name, a JSON request body from toJson, and an onResult handler. Most
 * handlers act only when the request succeeded, the body is non-null and errno is 0, and then read
 * the "data" field. registerAllTasks sends sixteen tasks in one batch with no callbacks, while the
 * single fetch methods send one task that carries a caller's callback. The only shared mutable
 * state here is lastFetchTime, which fetchGlobalConfig uses to throttle itself.
 */
package app.remoteconfig;

import android.text.TextUtils;

import app.ads.AdIds;
import app.ads.SplashAdSettings;
import app.account.PayPrefs;
import app.zenberia.AppSettings;
import app.download3.ImageCache;
import app.floatconfig.MainFloatManager;
import app.log.Logger;
import app.notice.NoticeManager;
import app.plugin.callback.VpnApi.NodesRequest;
import app.plugin.callback.VpnApi.RouteConfigRequest;
import app.plugin.callback.VpnApi.WhiteListRequest;
import app.plugin.callback.VpnConfig;
import app.recommend.RecommendAppManager;
import app.update.UpdateConfigHandler;
import app.util.Callback;
import app.util2.DeviceInfo;
import app.util2.GsonUtils;
import app.util2.PayMethodHelper;
import app.virtual.model.remote.FirebaseRemoteConfigHelper;

import com.talrobex.gallara.network.model.AccountConfigResponse;
import com.talrobex.gallara.network.model.AccountInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigApi {

    /**
     * Time in milliseconds when fetchGlobalConfig last sent its request. It starts at 0, so the
     * first call always passes the two-second check, and fetchGlobalConfig is the only code here
     * that reads or writes it.
     */
    public static long lastFetchTime;

    /**
     * 向ModuleApiClient注册并拉取所有配置请求
     */
    public static void registerAllTasks() {
        // Each task in this batch is built with a null callback where the constructor takes one,
        // so replies are only stored in settings and no caller is notified.
        ArrayList<ModuleRequest> modulesList = new ArrayList<>();

        modulesList.add(new GoogleServiceConfigTask(null));
        modulesList.add(new RouteConfigRequest()); //路由配置
        modulesList.add(new NodesRequest(null));
        modulesList.add(new WhiteListRequest()); //白名单

        modulesList.add(new GlobalConfigTask());
        modulesList.add(new VipConfigTask(null));//获取商品
        modulesList.add(new HomePageAppRecommendTask(null));//获取主页推荐应用
        modulesList.add(new AppRecommendListTask(null));

        modulesList.add(new UpdateConfigHandler());
        modulesList.add(new PayEntranceConfigTask());
        modulesList.add(new IncentiveAdsConfigTask());
        modulesList.add(new VideoAdsConfigTask());
        modulesList.add(new MidRegisterTask());
        modulesList.add(new PendantConfigTask());
        modulesList.add(new InvitationGiftConfigTask());
        modulesList.add(new NoticeConfigTask());


        // The whole list is passed to fetchModules in a single call rather than one request per
        // task.
        ModuleApiClient.getInstance().fetchModules(modulesList);

        // Payment methods are fetched by PayMethodHelper on their own, outside the module batch,
        // again with no callback.
        PayMethodHelper.fetchPayMethods(null);
    }

    public static void fetchVipConfig(Callback<JSONArray, Void> cb) {
        // Sends one task through fetchModule, while the two recommendation fetchers below wrap
        // their single task in a list and use fetchModules.
        ModuleApiClient.getInstance().fetchModule(new VipConfigTask(cb));
    }

    public static void fetchHomePageRecommend(Callback<JSONObject, Void> callback) {
        ArrayList<ModuleRequest> modulesList = new ArrayList<>();
        modulesList.add(new HomePageAppRecommendTask(callback));
        ModuleApiClient.getInstance().fetchModules(modulesList);
    }

    public static void fetchAppRecommend(Callback<JSONObject, Void> callback) {
        ArrayList<ModuleRequest> modulesList = new ArrayList<>();
        modulesList.add(new AppRecommendListTask(callback));
        ModuleApiClient.getInstance().fetchModules(modulesList);
    }

    @Deprecated
    public static void fetchAccountInfo(AccountListener listener) {
        // The listener gets onAccountChanged or onAccountCleared from AccountInfoTask.onResult,
        // depending on the reply.
        ModuleApiClient.getInstance().fetchModule(new AccountInfoTask(listener));
    }

    public static void fetchBuyAccountConfig(DataCallback<AccountConfigResponse> callback) {
        ModuleApiClient.getInstance().fetchModule(new BuyAccountConfigTask(callback));
    }

    /**
     * Throttle example: if lastFetchTime is 10000 and the call comes at 11500, the difference of
     * 1500 is under 2000 and the method returns without sending anything or calling cb. At 12000
     * the difference equals 2000, which is not less, so the request goes out.
     */
    public static void fetchGlobalConfig(Callback<JSONObject, Void> cb) {
        // 2秒时间内获取配置，直接返回
        if (System.currentTimeMillis() - lastFetchTime < TimeUnit.SECONDS.toMillis(2)) {
            return;
        }
        // The request sent here is GoogleServiceConfigTask, so its reply updates the Google
        // package URLs and versions and is then passed to cb. It does not run GlobalConfigTask.
        GoogleServiceConfigTask task = new GoogleServiceConfigTask(cb);
        ModuleApiClient.getInstance().fetchModule(task);
        // The timestamp is taken after fetchModule is called, so it records when the request was
        // started, not when the reply arrived.
        lastFetchTime = System.currentTimeMillis();
    }

    /**
     * Supplies an empty JSON body. Subclasses that send device details override toJson, and tasks
     * that implement ModuleRequest directly define their own body.
     */
    public static abstract class BaseConfigTask implements ModuleRequest {
        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }
    }

    public static class HomePageAppRecommendTask extends BaseConfigTask {
        public static final String TASK_NAME = "getHomePageAppRecommend";
        /**
         * May be null. When it is set, it receives the raw reply after storage, and that reply may
         * be null or carry a non-zero errno.
         */
        public Callback<JSONObject, Void> callback;

        public HomePageAppRecommendTask(Callback<JSONObject, Void> callback) {
            this.callback = callback;
        }

        @Override
        public String getModuleName() {
            return TASK_NAME;
        }

        @Override
        public JSONObject toJson() {
            // The body carries the OS version and CPU bit width from DeviceInfo. A JSONException
            // while adding them is only printed, and the partly filled object is still returned.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("android_version", DeviceInfo.getOsVersion());
                jsonObject.put("bit", DeviceInfo.getCpuBits());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public boolean onResult(boolean success, JSONObject json) {
            // optInt returns 0 when errno is absent, so a reply with no errno key is handled the
            // same as a successful one.
            if (success && json != null && json.optInt("errno") == 0) {
                JSONObject config = json.optJSONObject("data");
                Logger.log("DownloadMgr", String.valueOf(config));
                // A missing or empty data object leaves every stored recommendation setting
                // unchanged.
                if (config != null && config.length() > 0) {
                    //1.更新主页推荐广告图片
                    String bannerImg = config.optString("banner_img");
                    if (!TextUtils.isEmpty(bannerImg)) {
                        // The local path is derived from the image URL, so the same banner URL
                        // always maps to the same path.
                        String recommendImgPath = ImageCache.getImagePathForUrl(bannerImg);
                        String oldImgPath = AppSettings.getRcmdCustomImgPath(RecommendAppManager.mainBgAdPos);
                        // The old image is deleted only when its path differs from the new one and
                        // the file exists. Sending the same URL again keeps the file already
                        // downloaded.
                        if (!TextUtils.isEmpty(oldImgPath) &&
                                !oldImgPath.equals(recommendImgPath) &&
                                new File(oldImgPath).exists()) {
                            new File(oldImgPath).delete();
                        }
                        // The new path is recorded for the main background position before
                        // downloadImage is called with the same position and URL.
                        AppSettings.setRcmdCustomImgPath(RecommendAppManager.mainBgAdPos, recommendImgPath);
                        RecommendAppManager.downloadImage(RecommendAppManager.mainBgAdPos, bannerImg);
                    }
                    // The whole data object is stored as text, even when banner_img is empty and
                    // no image work was done.
                    AppSettings.setMainRecMainConfig(config.toString());
                }
            }

            // Runs after every outcome, including failure, and passes json as received, which may
            // be null.
            if (callback != null) {
                callback.apply(json);
            }
            return true;
        }
    }

    public static class AppRecommendListTask extends BaseConfigTask {
        public static final String TASK_NAME = "getAppRecommendList";
        public Callback<JSONObject, Void> callback;

        public AppRecommendListTask(Callback<JSONObject, Void> callback) {
            this.callback = callback;
        }

        @Override
        public String getModuleName() {
            return TASK_NAME;
        }

        @Override
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("android_version", DeviceInfo.getOsVersion());
                jsonObject.put("bit", DeviceInfo.getCpuBits());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public boolean onResult(boolean success, JSONObject json) {
            if (success && json != null && json.optInt("errno") == 0) {
                JSONObject config = json.optJSONObject("data");
                Logger.log("DownloadMgr", String.valueOf(config));
                if (config != null && config.length() > 0) {
                    //1.更新应用推荐应用列表
                    JSONArray recommendList = config.optJSONArray("list");
                    // A missing or empty list keeps the previously saved list rather than clearing
                    // it.
                    if (recommendList != null && recommendList.length() > 0) {
                        AppSettings.setRecommendAppList(recommendList.toString());
                    }
                }
            }

            if (callback != null) {
                callback.apply(json);
            }
            return true;
        }
    }

    public static class VipConfigTask extends BaseConfigTask {
        public static final String TASK_NAME = "getVipConfig";
        /**
         * Receives only the data array, or null when the request failed or errno was non-zero.
         */
        public Callback<JSONArray, Void> callback;

        public VipConfigTask(Callback<JSONArray, Void> cb) {
            this.callback = cb;
        }

        @Override
        public String getModuleName() {
            return TASK_NAME;
        }

        @Override
        public boolean onResult(boolean success, JSONObject json) {
            if (success && json != null && json.optInt("errno") == 0) {
                final JSONArray goodsArray = json.optJSONArray("data");
                // The array must have at least two entries. A one-item array is neither saved nor
                // reloaded, although it still reaches the callback below.
                if (goodsArray != null && goodsArray.length() > 1) {
                    // The JSON is written to PayPrefs before loadLocalSkuData is called, so that
                    // call runs after the new goods are stored.
                    PayPrefs.setSkuDetailsJson(goodsArray.toString());
                    Logger.log("PayManager", "从服务器获取商品：" + goodsArray.toString());
                    app.account.PayManager.getInstance().loadLocalSkuData();
                }
            }

            if (callback != null) {
                // array stays null on failure, so the callback can tell failure apart from
                // success. A successful reply with fewer than two items still arrives as its
                // array.
                JSONArray array = null;
                if (success && json != null && json.optInt("errno") == 0) {
                    array = json.optJSONArray("data");
                }
                callback.apply(array);
            }
            return true;
        }
    }

    public static class GoogleServiceConfigTask extends BaseConfigTask {
        public static final String TASK_NAME = "getGoogleServiceConfig";
        public Callback<JSONObject, Void> callback;

        public GoogleServiceConfigTask(Callback<JSONObject, Void> callback) {
            this.callback = callback;
        }

        @Override
        public String getModuleName() {
            return TASK_NAME;
        }

        @Override
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("android_version", DeviceInfo.getOsVersion());
                jsonObject.put("bit", DeviceInfo.getCpuBits());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public boolean onResult(boolean success, JSONObject json) {
            if (success && json != null && json.optInt("errno") == 0) {
                JSONObject config = json.optJSONObject("data");
                Logger.log("DownloadMgr", "google服务配置：" + config);
                if (config != null && config.length() > 0) {
                    // All ten values are written whenever data is non-empty. A missing key writes
                    // optString's empty string or optInt/optLong's 0, overwriting any earlier
                    // value.
                    AppSettings.setSerPkgZipUrl(config.optString("zip"));
                    AppSettings.setGoogleSerPkgZipVer(config.optInt("zip_version"));
                    // Each of the four package names gets a download URL and a version from a pair
                    // of keys, for example "gmsurl" with "gms_version" for the GMS package.
                    AppSettings.setGmsPkgUrl("com.google.android.gms", config.optString("gmsurl"));
                    AppSettings.setGmsPkgUrl("com.android.vending", config.optString("playurl"));
                    AppSettings.setGmsPkgUrl("com.google.android.play.games", config.optString("playgameurl"));
                    AppSettings.setGmsPkgUrl("com.google.android.gsf", config.optString("gsf"));
                    AppSettings.setGmsPkgVer("com.google.android.gms", config.optLong("gms_version"));
                    AppSettings.setGmsPkgVer("com.android.vending", config.optLong("play_version"));
                    AppSettings.setGmsPkgVer("com.google.android.play.games", config.optLong("playgame_version"));
                    AppSettings.setGmsPkgVer("com.google.android.gsf", config.optLong("gsf_version"));
                }
            }

            if (callback != null) {
                callback.apply(json);
            }
            return true;
        }
    }

    public static class GlobalConfigTask extends BaseConfigTask {

        public static final String TASK_NAME = "getGlobalConfig";

        @Override
        public String getModuleName() {
            return TASK_NAME;
        }

        @Override
        public boolean onResult(boolean success, JSONObject json) {
            if (success && json != null && json.optInt("errno") == 0) {
                JSONObject data = json.optJSONObject("data");
                if (data != null && data.length() > 0) {
                    // Missing keys are stored as 0, false or an empty string, because the opt
                    // getters fall back to those defaults.
                    AppSettings.setHttpReqCacheTime(data.optInt("interface_data_cache_time"));
                    AppSettings.setGoogleFrameEnable((data.optBoolean("google_framework_switch")));
                    AppSettings.setShowAddFunction(data.optBoolean("show_add"));
                    VpnConfig.setDefaultRegion(data.optString("auto_region"));
                    AppSettings.setVaConfigEnable(data.optBoolean("va_config_enable"));

                    // The flag is read back from AppSettings right after it is set, so the
                    // Firebase helper receives the value that was stored.
                    FirebaseRemoteConfigHelper.getInstance().setVaConfig(AppSettings.isVaConfigEnable());

                    // 在线客服链接
                    JSONObject object = data.optJSONObject("customer_service");
                    if (object != null) {
                        // The whole customer_service object is stored as JSON text. When it is
                        // missing, the previously saved value stays.
                        AppSettings.setOpenQqLink(object.toString());
                    }

                    //帮助中心
                    AppSettings.setHelpCenterEnable(data.optInt("help_center") == 1);
                    //兑换码页面是否显示
                    AppSettings.setCdKeyEnable(data.optInt("exchange_code_page_show") == 1);

                    AppSettings.setH5PayUrl(data.optString("H5_page_pay_url"));

                }

                // The last request time is updated for any reply with errno 0, even when data is
                // empty, but not when the request failed.
                AppSettings.setLastHttpReqTime(System.currentTimeMillis());
            }
            return true;
        }
    }


    public static class PayEntranceConfigTask extends BaseConfigTask {
        public static final String TASK_NAME = "payEntranceConfig";

        @Override
        public String getModuleName() {
            return TASK_NAME;
        }

        /**
         * This returns the same empty body as BaseConfigTask.
         */
        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject json) {
            if (success && json != null && json.optInt("errno") == 0) {
                JSONObject data = json.optJSONObject("data");
                Logger.log("RecommendApp", String.valueOf(data));
                if (data != null && data.length() > 0) {
                    //1. 获取图片Url
                    final String url = data.optString("icon_url");
                    if (!TextUtils.isEmpty(url)) {
                        String imagePath = ImageCache.getImagePathForUrl(url);
                        // 为了防止该本地路径下存在多个图片，删除上次的历史图片
                        String oldImagePath = AppSettings.getRcmdCustomImgPath(RecommendAppManager.rechargeAdPos);
                        // This is the same old-file cleanup as the home banner, but for the
                        // recharge position.
                        if (!TextUtils.isEmpty(oldImagePath) && !oldImagePath.equals(imagePath) && new File(oldImagePath).exists()) {
                            new File(oldImagePath).delete();
                        }
                        //2.更新配置信息
                        AppSettings.setRecmRechargeShow(data.optBoolean("is_show"));
                        AppSettings.setRecmRechargeJumpUrl(data.optString("redirect_url"));
                        AppSettings.setRecmRechargeTitle(data.optString("title"));
                        AppSettings.setRecmRechargeIconUrl(url);
                        AppSettings.setRcmdCustomImgPath(RecommendAppManager.rechargeAdPos, imagePath);
                        //3.下载图片
                        RecommendAppManager.downloadImage(RecommendAppManager.rechargeAdPos, url);

                    }
                }
            }
            return true;
        }

    }

    public static class VideoAdsConfigTask extends BaseConfigTask {
        public static final String TASK_NAME = "videoAdsConfig";

        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return TASK_NAME;
        }

        @Override
        public boolean onResult(boolean success, JSONObject json) {
            if (success && json != null && json.optInt("errno") == 0) {
                JSONObject data = json.optJSONObject("data");
                if (data != null && data.length() > 0) {
                    // The splash flag is written whenever data is non-empty. The priority is
                    // written only when an ads_priority array is present.
                    SplashAdSettings.setSplashEnabled(data.optBoolean("is_show"));
                    JSONArray array = data.optJSONArray("ads_priority");
                    if (array != null) {
                        // The priority array is stored as JSON text under the splash scene ID. The
                        // reward scene's priority comes from IncentiveAdsConfigTask instead.
                        SplashAdSettings.setPriority(AdIds.SceneIds.splashScene, array.toString());
                    }
                }
            }
            return true;
        }
    }

    /**
     * Implements ModuleRequest directly and supplies its own empty body instead of extending
     * BaseConfigTask.
     */
    public static class IncentiveAdsConfigTask implements ModuleRequest {

        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return "incentiveAdsConfig";
        }

        @Override
        public boolean onResult(boolean success, JSONObject json) {
            if (success && json != null && json.optInt("errno") == 0) {
                JSONObject data = json.optJSONObject("data");
                // data needs more than one key. For example, an object holding only ads_priority
                // is ignored entirely.
                if (data != null && data.length() > 1) {
                    // The whole data object is saved as the advertisement config before its
                    // priority array is extracted for the reward scene.
                    AppSettings.setAdvertisementConfig(data.toString());
                    JSONArray array = data.optJSONArray("ads_priority");
                    if (array != null) {
                        SplashAdSettings.setPriority(AdIds.SceneIds.rewardScene, array.toString());
                    }
                }
            }
            return true;
        }

    }

    public static class PendantConfigTask extends BaseConfigTask {

        @Override
        public String getModuleName() {
            return "pendantConfig";
        }

        @Override
        public boolean onResult(boolean success, JSONObject json) {
            if (success && json != null && json.optInt("errno") == 0) {
                JSONObject data = json.optJSONObject("data");

                Logger.log("AdMgr", String.valueOf(data));

                if (data != null && data.length() > 0) {
                    // The whole non-empty data object is handed to MainFloatManager to store.
                    MainFloatManager.saveConfig(data);
                }
            }
            return true;
        }

    }

    public static class MidRegisterTask extends BaseConfigTask {
        @Override
        public String getModuleName() {
            return "getMidIsRegister";
        }

        @Override
        public boolean onResult(boolean success, JSONObject json) {
            if (success && json != null && json.optInt("errno") == 0) {
                JSONObject data = json.optJSONObject("data");
                if (data != null && data.length() > 0) {
                    // has_register defaults to false when the key is missing from a non-empty data
                    // object.
                    AppSettings.setDeviceRegistered(data.optBoolean("has_register", false));
                }
            }
            return true;
        }
    }

    /**
     * 普通邀请配置
     */
    public static class InvitationGiftConfigTask implements ModuleRequest {

        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }

        @Override
        public String getModuleName() {
            return "invitationGiftConfig";
        }

        @Override
        public boolean onResult(boolean success, JSONObject json) {
            if (success && json != null && json.optInt("errno") == 0) {
                JSONObject data = json.optJSONObject("data");
                // data needs more than one key. A single-key object leaves all four invitation
                // settings unchanged.
                if (data != null && data.length() > 1) {
                    AppSettings.setInviteIntegralEnable(data.optBoolean("invitation_integral_index", false));
                    AppSettings.setInviteName(data.optString("invitation_name_change"));
                    AppSettings.setIntegralName(data.optString("integral_name_change"));
                    // Only the integer 1 allows several accounts on one device, and any other
                    // value or a missing key stores false.
                    AppSettings.setAllowSameDeviceMultiAccount(data.optInt("same_device_more_account") == 1);
                }
            }
            // Returns false for every outcome, as BuyAccountConfigTask and NoticeConfigTask do.
            // The other tasks here return true.
            return false;
        }
    }

    public static class BuyAccountConfigTask implements ModuleRequest {

        public DataCallback<AccountConfigResponse> callback;

        public BuyAccountConfigTask(DataCallback<AccountConfigResponse> callback) {
            this.callback = callback;
        }

        @Override
        public String getModuleName() {
            return "buyAccountConfig";
        }

        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject json) {
            // errno is not checked here. Any successful, non-null reply is parsed whole by Gson
            // into AccountConfigResponse.
            if (success && json != null) {
                AccountConfigResponse response = GsonUtils.fromJson(json.toString(), AccountConfigResponse.class);

                if (callback != null) {
                    if (response == null) {
                        // Error code 1 means a reply arrived but Gson produced null. Code 0 below
                        // means the request failed or the body was null. Both come with an empty
                        // message.
                        callback.onError(1, "");
                    } else {
                        callback.onSuccess(response);
                    }
                }

            } else {
                if (callback != null) {
                    callback.onError(0, "");
                }
            }
            return false;
        }
    }

    @Deprecated
    public static class AccountInfoTask implements ModuleRequest {
        public static final String TASK_NAME = "getAccountInfo";

        public AccountListener callback;

        public AccountInfoTask(AccountListener callback) {
            this.callback = callback;
        }

        @Override
        public String getModuleName() {
            return TASK_NAME;
        }

        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject json) {
            if (success && json != null) {
                // A non-zero errno or a reply without data clears the account, the same as a
                // failed request.
                if (json.optInt("errno") == 0 && json.optJSONObject("data") != null) {
                    // 获取数据成功，并且errno返回0
                    JSONObject datas = json.optJSONObject("data");
                    // Missing numeric fields default to 0 and missing prices to an empty string.
                    int limitCount = datas.optInt("buy_limit");
                    String oldPrice = datas.optString("old_price");
                    String nowPrice = datas.optString("now_price");
                    int remainCount = datas.optInt("remain_number");
                    AccountInfo accountInfo = new AccountInfo(limitCount, oldPrice, nowPrice, remainCount);
                    if (callback != null) {
                        callback.onAccountChanged(accountInfo);
                    }

                } else {
                    if (callback != null) {
                        callback.onAccountCleared();
                    }
                }
            } else {
                // A failed request or a null body clears the account, the same as an error reply.
                if (callback != null) {
                    callback.onAccountCleared();
                }
            }
            return true;
        }
    }

    public static class NoticeConfigTask implements ModuleRequest {
        @Override
        public String getModuleName() {
            return "noticeConfig";
        }

        @Override
        public JSONObject toJson() {
            return new JSONObject();
        }

        @Override
        public boolean onResult(boolean success, JSONObject json) {
            if (success && json != null && json.optInt("errno") == 0) {
                JSONObject data = json.optJSONObject("data");
                // data needs more than one key. A single-key object is not saved.
                if (data != null && data.length() > 1) {
                    // The whole data object is passed to NoticeManager for storage.
                    NoticeManager.saveNotice(data);
                }
            }
            return false;
        }
    }

}
