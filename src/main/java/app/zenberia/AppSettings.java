/*
 * Keeps the app's persisted settings behind static getters and setters over SharedPrefs. Most of
 * them pair one key constant with a typed read that falls back to a fixed or caller-given default
 * when nothing is stored. Per-item entries are formed by joining a prefix or suffix constant to a
 * package name or caller key. A few readers decode stored JSON through GsonUtils into model
 * objects, and a few writers derive what they store by clamping, capping or wrapping counters, or
 * by stamping the current time. One flag lives only in a static field and is lost when the process
 * ends, and the H5 pay URL is also copied into a second store through SharedPrefProvider.
 */
package app.zenberia;

import app.util2.GsonUtils;
import app.prefs.SharedPrefs;

import com.talrobex.gallara.network.model.AdvertisementCache;
import com.talrobex.gallara.network.model.FeedbackLinkResponse;
import com.talrobex.gallara.util.pref.SharedPrefProvider;

import java.util.HashMap;

/**
 * Has only static members; stored values are found by the exact key strings below, so changing a
 * constant's string makes data saved under the old string unreachable through these methods.
 */
public class AppSettings {

    /**
     * Map-valued entry: setLocalUserInstallRecords and getLocalUserInstallRecords store and read a
     * whole HashMap under this single key rather than one value.
     */
    public static final String LOCAL_USER_INSTALL_RECORDS = "local_user_install_records";
    /**
     * Also map-valued, handled by setDelRecommendApps and getDelRecommendApps in the same
     * whole-map way.
     */
    public static final String LOCAL_DEL_RECOMMEND_APPS = "local_del_recommend_apps";
    public static final String KEY_NOTICE_CONFIG_JSON = "key_notice_config_json";
    /**
     * The key string is matched exactly as spelled, so editing it would make getAdvertisementCache
     * miss configuration saved under the current spelling.
     */
    public static final String KEY_ADVERTISMENT_CONFIG = "key_advertisment_config";
    public static final String KEY_LOGIN_UID = "key_login_uid";
    public static final String KEY_VIP_VERIFY_TOKEN = "key_vip_verify_token";
    public static final String KEY_USER_VIP_STATE = "key_user_vip_state";
    public static final String KEY_LAST_VIP_STATE = "key_last_vip_state";
    public static final String KEY_VIP_LAST_SHOW_TIME = "key_vip_last_show_time";
    public static final String KEY_USER_PHONE = "key_user_phone";
    /**
     * Not a value key in this class: setH5PayUrl passes it to SharedPrefProvider as the name of
     * the store that receives a second copy of the H5 pay URL.
     */
    public static final String KEY_BUY_ACCOUNT_FILE = "key_buy_account_file";
    public static final String KEY_RECOMMEND_APP_LIST = "key_recommend_app_list";
    public static final String KEY_SKU_DETAILS_JSON_DATA = "key_sku_details_json_data";
    /**
     * Prefix joined directly to a package name with no separator; for package com.a the stored key
     * becomes key_rcmd_custom_img_path_prefixcom.a.
     */
    public static final String KEY_RCMD_CUSTOM_IMG_PATH_PREFIX = "key_rcmd_custom_img_path_prefix";
    /**
     * Joined to a package name the same way as the image-path prefix above, giving one JSON string
     * per package.
     */
    public static final String KEY_RCMD_CUSTOM_JSON_DATA_PREFIX = "key_rcmd_custom_json_data_prefix";
    public static final String KEY_LAST_CLICK_FLOAT_TIME = "key_last_click_float_time";
    public static final String KEY_ENTER_APP_COUNT = "key_enter_app_count";
    public static final String KEY_INTEGRAL_NAME = "key_integral_name";
    public static final String KEY_INVITE_NAME = "key_invite_name";
    public static final String KEY_FIRST_OPEN_SHOW_GUIDE = "key_first_open_show_guide";
    public static final String KEY_FLOAT_MAIN_CONFIG = "key_float_main_config";
    public static final String KEY_MAIN_REC_MAIN_CONFIG = "key_main_rec_main_config";
    public static final String KEY_EXPERIENCED_DUAL = "key_experienced_dual";
    public static final String KEY_FIRST_OPEN_SHOW_ADD_FLAG = "key_first_open_show_add_flag";
    public static final String KEY_SHOW_ADD_FUNCTION = "key_show_add_function";
    public static final String KEY_FIVE_STAR_INTERVAL_DAY = "key_five_star_interval_day";
    public static final String KEY_LAST_SHOW_FIVE_STAR_TIME = "key_last_show_five_star_time";
    /**
     * This exact string is the stored key behind setFiveStarSubmitted and isFiveStarSubmitted;
     * editing it makes existing installs read the default false again.
     */
    public static final String KEY_FIVE_START_SUMBIT = "key_five_start_sumbit";
    public static final String KEY_VIP_SHOW_INTERVAL = "key_vip_show_interval";
    public static final String KEY_MAIN_BANNER_ENABLE = "key_main_banner_enable";
    public static final String KEY_APPWALL_BANNER_ENABLE = "key_appwall_banner_enable";
    public static final String KEY_MAIN_BANNER_AD_SHOW_COUNT = "key_main_banner_ad_show_count";
    public static final String KEY_LAST_NOTICE_SHOW_TIME = "key_last_notice_show_time";
    public static final String KEY_SHORTCUT_CLEAN_AD_SHOW_COUNT = "key_shortcut_clean_ad_show_count";
    public static final String KEY_SHORTCUT_INSERT_AD_SHOW_COUNT = "key_shortcut_insert_ad_show_count";

    public static final String KEY_UPDATE_WHATSAPP_VERSION = "key_update_whatsapp_version";
    public static final String KEY_UPDATE_DATA = "key_update_data";
    public static final String KEY_CD_KEY_ENABLE = "key_cd_key_enable";
    public static final String KEY_MAIN_HEADER_IMG_URL = "key_main_header_img_url";
    public static final String KEY_VPN_DEFAULT_REGION = "key_vpn_default_region";
    public static final String KEY_BACKGROUND_INSERT = "key_background_insert";
    public static final String KEY_RESUME_INSERT = "key_resume_insert";
    public static final String KEY_SHORTCUT_INSERT = "key_shortcut_insert";
    public static final String KEY_MAIN_INSERT = "key_main_insert";
    public static final String KEY_VAPP_SPLASH_INSERT = "key_vapp_splash_insert";
    public static final String KEY_HAS_BUY_ACCOUNT_BEFORE = "key_has_buy_account_before";

    public static final String KEY_VA_CONFIG_ENABLE = "key_va_config_enable";

    public static final String KEY_SELF_UPDATE_CONFIG = "key_self_update_config";

    public static final String KEY_SELF_UPDATE_APK_PATH = "key_self_update_apk_path";

    public static final String KEY_NOTIFICATION_NATIVE = "key_notification_native";

    public static final String KEY_MAIN_NATIVE = "key_main_native";

    public static final String KEY_SPLASH_AD_ENABLE = "key_splash_ad_enable";
    public static final String KEY_MAIN_BANNER_SOURCE = "key_main_banner_source";

    public static final String KEY_RECM_RECHARGE_SHOW = "key_recm_recharge_show";
    public static final String KEY_RECM_RECHARGE_JUMP_URL = "key_recm_recharge_jump_url";
    public static final String KEY_RECM_RECHARGE_TITLE = "key_recm_recharge_title";
    public static final String KEY_RECM_RECHARGE_ICON_URL = "key_recm_recharge_icon_url";
    public static final String KEY_H5_PAY_URL = "key_h5_pay_url";
    public static final String KEY_HAS_WATCHED_AD_TIMES = "key_has_watched_ad_times";
    public static final String KEY_INSERT_AD_TIME = "key_insert_ad_time";
    public static final String LAST_TIME_SUFFIX = "_last_time";
    /**
     * 上一次看广告得vip的时间
     */
    public static final String KEY_LAST_WATCHED_AD_GET_VIP_TIME = "key_last_watched_ad_get_vip_time";
    /**
     * Read by getInsertAdInterval with 0 as the default; the unit is whatever the caller stores
     * through setInsertAdInterval.
     */
    public static final String KEY_INSERT_AD_INTERVAL = "key_insert_ad_interval";
    public static final String KEY_NEW_USER_AD_AVOID_TIME = "key_new_user_ad_avoid_time";
    public static final String KEY_LAST_HTTP_REQ_TIME = "key_last_http_req_time";
    public static final String KEY_HTTP_REQ_CACHE_TIME = "key_http_req_cache_time";


    public static final String OPEN_QQ_LINK = "open_qq_link";

    /**
     * Appended after the caller's key by setSourcePriority and getSourcePriority; key banner is
     * stored as banner_source_priority_suffix.
     */
    public static final String SOURCE_PRIORITY_SUFFIX = "_source_priority_suffix";
    /**
     * Per-package prefixes, joined to the package name with no separator, for the URL (string)
     * written by setGmsPkgUrl and the version (long) written by setGmsPkgVer.
     */
    public static final String KEY_GMS_PKG_URL_PREFIX = "key_gms_pkg_url_prefix";
    public static final String KEY_GMS_PKG_VER_PREFIX = "key_gms_pkg_ver_prefix";
    public static final String KEY_IS_DEVICE_REGISTERED = "key_is_device_registered";
    public static final String KEY_ALLOW_SAME_DEVICE_MULTI_ACCOUNT = "key_allow_same_device_multi_account";
    /**
     * Two separate keys with different stored types: the old version is saved as a long and the
     * current one as an int, so each must be read through its own getter.
     */
    public static final String KEY_OLD_GOOGLE_SER_PKG_ZIP_VER = "key_old_google_ser_pkg_zip_ver";
    public static final String KEY_GOOGLE_SER_PKG_ZIP_VER = "key_google_ser_pkg_zip_ver";
    public static final String KEY_SER_PKG_ZIP_URL = "key_ser_pkg_zip_url";
    public static final String KEY_HELP_CENTER_ENABLE = "key_help_center_enable";
    public static final String KEY_FEEDBACK_CONTACT = "key_feedback_contact";
    public static final String KEY_GOOGLE_FRAME_ENABLE = "key_google_frame_enable";
    public static final String KEY_VIP_EXPIRED_TIME = "key_vip_expired_time";
    public static final String KEY_RETRIEVE_EMAIL = "key_retrieve_email";
    public static final String KEY_RETRIEVE_EMAIL_CODE = "key_retrieve_email_code";

    public static final String KEY_GET_PAY_METHOD = "key_get_pay_method";
    public static final String KEY_LAST_POP_UPDATE_TIME = "key_last_pop_update_time";
    public static final String KEY_SHOW_APP_ACCEPT_DIALOG = "key_show_app_accept_dialog";

    public static final String KEY_INVITE_INTEGRAL_ENABLE = "key_invite_integral_enable";

    public static int getVipShowInterval() {
        // Returns 0 until setVipShowInterval has stored a value.
        return SharedPrefs.getInt(KEY_VIP_SHOW_INTERVAL, 0);
    }

    public static void setVipShowInterval(int interval) {
        SharedPrefs.putInt(KEY_VIP_SHOW_INTERVAL, interval);
    }

    public static long getVipLastShowTime() {
        return SharedPrefs.getLong(KEY_VIP_LAST_SHOW_TIME, 0L);
    }

    public static void setVipLastShowTime(long time) {
        SharedPrefs.putLong(KEY_VIP_LAST_SHOW_TIME, time);
    }

    public static void setAdvertisementConfig(String json) {
        SharedPrefs.putString(KEY_ADVERTISMENT_CONFIG, json);
    }

    public static AdvertisementCache getAdvertisementCache() {
        // Reads the stored JSON, or an empty string if nothing was saved, and decodes it as
        // AdvertisementCache through GsonUtils.
        AdvertisementCache cache = GsonUtils.fromJson(SharedPrefs.getString(AppSettings.KEY_ADVERTISMENT_CONFIG, ""), AdvertisementCache.class);
        // Falls back to a fresh AdvertisementCache when decoding yields null, so this method never
        // hands a null to its callers.
        if (cache == null) {
            cache = new AdvertisementCache();
        }
        return cache;
    }

    public static void setSourcePriority(String key, String value) {
        // Stores under key plus SOURCE_PRIORITY_SUFFIX so priorities for different keys do not
        // collide; read back with getSourcePriority and the same key.
        SharedPrefs.putString(key + SOURCE_PRIORITY_SUFFIX, value);
    }

    public static String getSourcePriority(String key) {
        // Empty string when no priority was saved for this key.
        return SharedPrefs.getString(key + SOURCE_PRIORITY_SUFFIX, "");
    }

    public static void setGmsPkgUrl(String packageName, String url) {
        // Writes under KEY_GMS_PKG_URL_PREFIX followed directly by the package name; getGmsPkgUrl
        // must be given the identical name to find it.
        SharedPrefs.putString(KEY_GMS_PKG_URL_PREFIX + packageName, url);
    }

    public static void setOldGoogleSerPkgZipVer(long ver) {
        SharedPrefs.putLong(KEY_OLD_GOOGLE_SER_PKG_ZIP_VER, ver);
    }

    public static String getGmsPkgUrl(String packageName) {
        return SharedPrefs.getString(KEY_GMS_PKG_URL_PREFIX + packageName, "");
    }

    public static void setGmsPkgVer(String packageName, long ver) {
        SharedPrefs.putLong(KEY_GMS_PKG_VER_PREFIX + packageName, ver);
    }

    public static long getGmsPkgVer(String packageName) {
        // 0 when no version was stored for this package.
        return SharedPrefs.getLong(KEY_GMS_PKG_VER_PREFIX + packageName, 0L);
    }

    public static void markSplashInitFlag() {
        // Writes true only; no method in this class stores false under this key, so once set,
        // isSplashInitFlag stays true for as long as the stored value exists.
        SharedPrefs.putBoolean(AppSettings.KEY_SPLASH_INIT_FLAG, true);
    }

    /**
     * Declared after markSplashInitFlag yet usable there, since a static final String constant is
     * resolved at compile time.
     */
    public static final String KEY_SPLASH_INIT_FLAG = "key_splash_init_flag";

    public static boolean isSplashInitFlag() {
        return SharedPrefs.getBoolean(AppSettings.KEY_SPLASH_INIT_FLAG, false);
    }

    // 仅保存在内存中的标记，不写入本地存储
    public static boolean cachedFlag = false;

    public static void setCachedFlag(boolean flag) {
        // Changes only the static field, which starts false in each new process; the field is
        // public, so code can also change it without this setter.
        cachedFlag = flag;
    }

    public static boolean isCachedFlag() {
        return cachedFlag;
    }

    /**
     * Returns the same field as isCachedFlag; the two can be used interchangeably.
     */
    public static boolean getCachedFlag() {
        return cachedFlag;
    }

    public static void setVaConfigEnable(boolean flag) {
        SharedPrefs.putBoolean(KEY_VA_CONFIG_ENABLE, flag);
    }

    public static boolean isVaConfigEnable() {
        // Defaults to true, so the feature reads as enabled until false has been stored
        // explicitly.
        return SharedPrefs.getBoolean(KEY_VA_CONFIG_ENABLE, true);
    }

    public static void setSelfUpdateApkPath(String path) {
        SharedPrefs.putString(KEY_SELF_UPDATE_APK_PATH, path);
    }

    public static String getSelfUpdateApkPath() {
        return SharedPrefs.getString(KEY_SELF_UPDATE_APK_PATH, "");
    }

    public static void setUpdateData(String data) {
        SharedPrefs.putString(KEY_UPDATE_DATA, data);
    }

    public static String getUpdateData() {
        // Empty string when no update data has been saved.
        return SharedPrefs.getString(KEY_UPDATE_DATA, "");
    }

    public static void setMainBannerEnable(boolean flag) {
        SharedPrefs.putBoolean(KEY_MAIN_BANNER_ENABLE, flag);
    }

    public static boolean getMainBannerEnable(boolean defaultValue) {
        // The caller's defaultValue is returned until setMainBannerEnable stores a value; after
        // that the stored flag wins.
        return SharedPrefs.getBoolean(KEY_MAIN_BANNER_ENABLE, defaultValue);
    }

    public static void setAppwallBannerEnable(boolean flag) {
        SharedPrefs.putBoolean(KEY_APPWALL_BANNER_ENABLE, flag);
    }

    public static boolean getAppwallBannerEnable(boolean defaultValue) {
        // Same rule as the main banner flag: the caller's default applies only until a value is
        // stored.
        return SharedPrefs.getBoolean(KEY_APPWALL_BANNER_ENABLE, defaultValue);
    }

    public static void setFiveStarSubmitted(boolean isSubmitted) {
        SharedPrefs.putBoolean(KEY_FIVE_START_SUMBIT, isSubmitted);
    }

    public static boolean isFiveStarSubmitted() {
        return SharedPrefs.getBoolean(KEY_FIVE_START_SUMBIT, false);
    }

    public static void setFirstOpenShowAddFlag() {
        // Takes no argument and always stores true; nothing in this class sets it back to false.
        SharedPrefs.putBoolean(KEY_FIRST_OPEN_SHOW_ADD_FLAG, true);
    }

    public static boolean isFirstOpenShowAddFlag() {
        return SharedPrefs.getBoolean(KEY_FIRST_OPEN_SHOW_ADD_FLAG, false);
    }

    public static void setShowAddFunction(boolean isShow) {
        SharedPrefs.putBoolean(KEY_SHOW_ADD_FUNCTION, isShow);
    }

    public static boolean isShowAddFunction() {
        // Reads false until setShowAddFunction has stored a value.
        return SharedPrefs.getBoolean(KEY_SHOW_ADD_FUNCTION, false);
    }

    public static void setFiveStarIntervalDay(int day) {
        // Non-positive days are clamped to 1: 0 or -3 is saved as 1, while 5 is saved as 5.
        SharedPrefs.putInt(KEY_FIVE_STAR_INTERVAL_DAY, day > 0 ? day : 1);
    }

    public static int getFiveStarIntervalDay() {
        // Returns 7 until an interval has been saved; a value saved through the setter is at least
        // 1 because of the clamp.
        return SharedPrefs.getInt(KEY_FIVE_STAR_INTERVAL_DAY, 7);
    }

    public static void saveLastShowFiveStarTime() {
        // Stamps the current wall-clock time in milliseconds since the epoch, so the caller
        // supplies no time.
        SharedPrefs.putLong(KEY_LAST_SHOW_FIVE_STAR_TIME, System.currentTimeMillis());
    }

    public static long getLastShowFiveStarTime() {
        // 0 until the first save, which is far earlier than any real timestamp.
        return SharedPrefs.getLong(KEY_LAST_SHOW_FIVE_STAR_TIME, 0L);
    }

    //邮箱信息
    public static void setRetrieveEmail(String email) {
        SharedPrefs.putString(KEY_RETRIEVE_EMAIL, email);
    }

    public static String getRetrieveEmail() {
        return SharedPrefs.getString(KEY_RETRIEVE_EMAIL, "");
    }

    public static void setRetrieveEmailCode(String email) {
        // Stores the given string under the code key, kept apart from the email itself; read back
        // with getRetrieveEmailCode.
        SharedPrefs.putString(KEY_RETRIEVE_EMAIL_CODE, email);
    }

    public static String getRetrieveEmailCode() {
        return SharedPrefs.getString(KEY_RETRIEVE_EMAIL_CODE, "");
    }


    public static void setHttpReqCacheTime(int time) {
        SharedPrefs.putInt(KEY_HTTP_REQ_CACHE_TIME, time);
    }

    // 内插广告间隔
    public static void setInsertAdInterval(int time) {
        SharedPrefs.putInt(KEY_INSERT_AD_INTERVAL, time);
    }

    public static int getInsertAdInterval() {
        // 0 until an interval has been stored.
        return SharedPrefs.getInt(KEY_INSERT_AD_INTERVAL, 0);
    }

    public static int getHttpReqCacheTime() {
        // Returns 0 until a cache time has been stored.
        return SharedPrefs.getInt(KEY_HTTP_REQ_CACHE_TIME, 0);
    }

    public static void setLastHttpReqTime(long time) {
        // The caller passes the time to store; getLastHttpReqTime returns 0 before any call.
        SharedPrefs.putLong(KEY_LAST_HTTP_REQ_TIME, time);
    }


    public static long getLastHttpReqTime() {
        return SharedPrefs.getLong(KEY_LAST_HTTP_REQ_TIME, 0L);
    }

    public static void setMainRecMainConfig(String json) {
        SharedPrefs.putString(KEY_MAIN_REC_MAIN_CONFIG, json);
    }

    public static String getMainRecMainConfig() {
        // Raw JSON string, empty when nothing was saved; decoding is left to the caller.
        return SharedPrefs.getString(KEY_MAIN_REC_MAIN_CONFIG, "");
    }

    //app主界面背景
    public static void setMainHeaderImgUrl(String url) {
        SharedPrefs.putString(KEY_MAIN_HEADER_IMG_URL, url);
    }

    public static String getMainHeaderImgUrl() {
        // Empty string when no header image URL has been saved.
        return SharedPrefs.getString(KEY_MAIN_HEADER_IMG_URL, "");
    }

    public static void setGoogleFrameEnable(Boolean enable) {
        SharedPrefs.putBoolean(KEY_GOOGLE_FRAME_ENABLE, enable);
    }

    public static boolean isGoogleFrameEnable() {
        // Reads false until setGoogleFrameEnable has stored a value.
        return SharedPrefs.getBoolean(KEY_GOOGLE_FRAME_ENABLE, false);
    }

    public static void setSerPkgZipUrl(String url) {
        SharedPrefs.putString(KEY_SER_PKG_ZIP_URL, url);
    }

    public static String getSerPkgZipUrl() {
        return SharedPrefs.getString(KEY_SER_PKG_ZIP_URL, "");
    }

    public static void setGoogleSerPkgZipVer(int ver) {
        SharedPrefs.putInt(KEY_GOOGLE_SER_PKG_ZIP_VER, ver);
    }

    public static int getGoogleSerPkgZipVer() {
        return SharedPrefs.getInt(KEY_GOOGLE_SER_PKG_ZIP_VER, 0);
    }

    public static long getOldGoogleSerPkgZipVer() {
        return SharedPrefs.getLong(KEY_OLD_GOOGLE_SER_PKG_ZIP_VER, 0L);
    }

    public static boolean isHelpCenterEnable() {
        return SharedPrefs.getBoolean(KEY_HELP_CENTER_ENABLE, false);
    }

    public static void setHelpCenterEnable(boolean helpCenterEnable) {
        SharedPrefs.putBoolean(KEY_HELP_CENTER_ENABLE, helpCenterEnable);
    }

    public static void setFeedbackContact(String contact) {
        SharedPrefs.putString(KEY_FEEDBACK_CONTACT, contact);
    }

    public static String getFeedbackContact() {
        return SharedPrefs.getString(KEY_FEEDBACK_CONTACT, "");
    }

    public static void setOpenQqLink(String json) {
        // Stores raw JSON; decoding waits until getOpenQqLink is called.
        SharedPrefs.putString(OPEN_QQ_LINK, json);
    }

    public static FeedbackLinkResponse getOpenQqLink() {
        // Unlike getAdvertisementCache, there is no fallback object here: whatever GsonUtils
        // returns for the stored string, including null, goes straight to the caller.
        return GsonUtils.fromJson(SharedPrefs.getString(OPEN_QQ_LINK, ""), FeedbackLinkResponse.class);
    }

    public static void setAllowSameDeviceMultiAccount(boolean allow) {
        SharedPrefs.putBoolean(KEY_ALLOW_SAME_DEVICE_MULTI_ACCOUNT, allow);
    }

    public static boolean isAllowSameDeviceMultiAccount() {
        return SharedPrefs.getBoolean(KEY_ALLOW_SAME_DEVICE_MULTI_ACCOUNT, false);
    }

    public static void setDeviceRegistered(boolean flag) {
        SharedPrefs.putBoolean(KEY_IS_DEVICE_REGISTERED, flag);
    }

    public static boolean isDeviceRegistered() {
        return SharedPrefs.getBoolean(KEY_IS_DEVICE_REGISTERED, false);
    }

    /** An invite code is for a new user: hidden once this device has registered an account. */
    public static boolean isInviteCodeHidden() {
        return isDeviceRegistered();
    }

    public static void setDelRecommendApps(HashMap<String, String> packages) {
        // Passes the whole map to SharedPrefs.replaceAll under the single key
        // LOCAL_DEL_RECOMMEND_APPS; getDelRecommendApps reads it back with getAll under the same
        // key.
        SharedPrefs.replaceAll(LOCAL_DEL_RECOMMEND_APPS, packages);
    }

    public static HashMap<String, String> getDelRecommendApps() {
        return SharedPrefs.getAll(AppSettings.LOCAL_DEL_RECOMMEND_APPS);
    }

    public static void setLocalUserInstallRecords(HashMap<String, String> packages) {
        // Same whole-map write as setDelRecommendApps, under LOCAL_USER_INSTALL_RECORDS.
        SharedPrefs.replaceAll(LOCAL_USER_INSTALL_RECORDS, packages);
    }

    public static HashMap<String, String> getLocalUserInstallRecords() {
        return SharedPrefs.getAll(AppSettings.LOCAL_USER_INSTALL_RECORDS);
    }

    public static void setExperiencedDual(boolean experiencedDual) {
        SharedPrefs.putBoolean(KEY_EXPERIENCED_DUAL, experiencedDual);
    }

    public static int getEnterAppCount() {
        return SharedPrefs.getInt(KEY_ENTER_APP_COUNT, 0);
    }

    public static boolean isExperiencedDual() {
        return SharedPrefs.getBoolean(KEY_EXPERIENCED_DUAL, false);
    }

    public static void incrementEnterAppCount() {
        int count = getEnterAppCount();
        count += 1;
        // Reads, adds one and saves, capping at 10: a stored 3 becomes 4, while a stored 10
        // computes 11 and is saved as 10.
        SharedPrefs.putInt(KEY_ENTER_APP_COUNT, count > 10 ? 10 : count);

        // Each call also sets the experienced flag to true, so isExperiencedDual reads true after
        // the first call.
        setExperiencedDual(true);
    }

    public static void setRcmdCustomImgPath(String packageName, String path) {
        SharedPrefs.putString(KEY_RCMD_CUSTOM_IMG_PATH_PREFIX + packageName, path);
    }

    public static String getRcmdCustomImgPath(String packageName) {
        // Empty string when no custom image path exists for that package.
        return SharedPrefs.getString(KEY_RCMD_CUSTOM_IMG_PATH_PREFIX + packageName, "");
    }

    public static void setRcmdCustomJsonData(String packageName, String json) {
        SharedPrefs.putString(KEY_RCMD_CUSTOM_JSON_DATA_PREFIX + packageName, json);
    }

    public static String getRcmdCustomJsonData(String packageName) {
        // Empty string when no custom JSON exists for that package.
        return SharedPrefs.getString(KEY_RCMD_CUSTOM_JSON_DATA_PREFIX + packageName, "");
    }

    public static String getNoticeConfigJson() {

        return SharedPrefs.getString(KEY_NOTICE_CONFIG_JSON, "");
    }

    public static void setNoticeConfigJson(String json) {
        SharedPrefs.putString(KEY_NOTICE_CONFIG_JSON, json);
    }

    public static long getLastNoticeShowTime() {
        // 0 until setLastNoticeShowTime has stored a time.
        return SharedPrefs.getLong(KEY_LAST_NOTICE_SHOW_TIME, 0L);
    }

    public static void setLastNoticeShowTime(long time) {
        SharedPrefs.putLong(KEY_LAST_NOTICE_SHOW_TIME, time);
    }

    /**
     * 获取main页面广告展示计数
     */
    public static int getMainBannerAdShowCount() {
        return SharedPrefs.getInt(KEY_MAIN_BANNER_AD_SHOW_COUNT, 0);
    }

    /**
     * 增加Main页面广告展示计数
     */
    public static void incrementMainBannerAdShowCount() {
        int origin = getMainBannerAdShowCount();
        // At Integer.MAX_VALUE the count wraps to 0 instead of overflowing into a negative int;
        // below that it just adds one, so 41 becomes 42.
        if (origin >= Integer.MAX_VALUE) {
            origin = 0;
        } else {
            origin++;
        }
        // The new value replaces the stored one; reading and writing are two separate calls.
        SharedPrefs.putInt(KEY_MAIN_BANNER_AD_SHOW_COUNT, origin);
    }

    public static void setIntegralName(String integralName) {
        SharedPrefs.putString(KEY_INTEGRAL_NAME, integralName);
    }

    public static String getIntegralName(String defaultValue) {
        // The caller supplies the fallback name that is returned when none is stored.
        return SharedPrefs.getString(KEY_INTEGRAL_NAME, defaultValue);
    }

    public static void setInviteName(String inviteName) {
        SharedPrefs.putString(KEY_INVITE_NAME, inviteName);
    }

    public static String getInviteName(String defaultValue) {
        // The caller supplies the fallback name, the same way as getIntegralName.
        return SharedPrefs.getString(KEY_INVITE_NAME, defaultValue);
    }

    public static String getLastLoginPhone() {
        // Empty string when no phone has been saved.
        return SharedPrefs.getString(KEY_LAST_LOGIN_PHONE, "");
    }

    public static void setLastLoginPhone(String phone) {
        SharedPrefs.putString(KEY_LAST_LOGIN_PHONE, phone);
    }

    public static final String KEY_LAST_LOGIN_PHONE = "key_last_login_phone";

    /**
     * 获取清理页面广告展示计数
     */
    public static int getShortcutCleanAdShowCount() {
        return SharedPrefs.getInt(KEY_SHORTCUT_CLEAN_AD_SHOW_COUNT, 0);
    }

    /**
     * 增加清理页面广告展示计数
     */
    public static void incrementShortcutCleanAdShowCount() {
        int origin = getShortcutCleanAdShowCount();
        // Same wrap rule as the main banner counter: MAX_VALUE goes back to 0, and any other value
        // gains one.
        if (origin >= Integer.MAX_VALUE) {
            origin = 0;
        } else {
            origin++;
        }
        SharedPrefs.putInt(KEY_SHORTCUT_CLEAN_AD_SHOW_COUNT, origin);
    }

    /**
     * 获取内插广告展示计数
     */
    public static int getShortcutInsertAdShowCount() {
        return SharedPrefs.getInt(KEY_SHORTCUT_INSERT_AD_SHOW_COUNT, 0);
    }

    /**
     * 增加内插广告展示计数
     */
    public static void incrementShortcutInsertAdShowCount() {
        int origin = getShortcutInsertAdShowCount();
        // Wraps to 0 at Integer.MAX_VALUE like the other ad counters, otherwise adds one.
        if (origin >= Integer.MAX_VALUE) {
            origin = 0;
        } else {
            origin++;
        }
        SharedPrefs.putInt(KEY_SHORTCUT_INSERT_AD_SHOW_COUNT, origin);
    }

    /**
     * 显示一次首次打开 引导流程
     */
    public static void markFirstOpenShowGuide() {
        SharedPrefs.putBoolean(KEY_FIRST_OPEN_SHOW_GUIDE, true);
    }

    /**
     * 是否已展示过首次打开引导流程
     */
    public static boolean isFirstOpenShowGuide() {
        return SharedPrefs.getBoolean(KEY_FIRST_OPEN_SHOW_GUIDE, false);
    }

    /**
     * 获取新用户避免广告时长
     *
     * @param default_ 默认值
     */
    public static int getNewUserAdAvoidTime(int default_) {
        return SharedPrefs.getInt(KEY_NEW_USER_AD_AVOID_TIME, default_);
    }

    public static void setNewUserAdAvoidTime(int time) {
        SharedPrefs.putInt(KEY_NEW_USER_AD_AVOID_TIME, time);
    }


    public static void saveLastPopUpdateTime() {
        // Stamps the current time in milliseconds; getLastPopUpdateTime returns 0 until this has
        // run once.
        SharedPrefs.putLong(KEY_LAST_POP_UPDATE_TIME, System.currentTimeMillis());
    }

    /** Statistics go out only once the privacy agreement is accepted; until then they stay queued. */
    public static boolean isReportEnabled() {
        // Unboxes the stored accept-dialog flag, which defaults to false, so this stays false
        // until setShowAppAcceptDialog(true) has been saved.
        return getShowAppAcceptDialog();
    }

    /**
     * The module API and statistics URLs. Runs and tests point them at the stand-in server
     * (stubs/server) with -Dkey=url (or setModuleApiUrl); the given URLs are the defaults.
     */
    public static final String KEY_MODULE_API_URL = "key_module_api_url";
    /**
     * The same string is both the stored preference name and the JVM system property name that
     * getStatisticsUrl reads.
     */
    public static final String KEY_STATISTICS_URL = "key_statistics_url";

    public static String getModuleApiUrl() {
        // Lookup order is a value saved through setModuleApiUrl first, then the system property
        // with the same name, then the built-in default; the property is read again on every call.
        return SharedPrefs.getString(KEY_MODULE_API_URL, System.getProperty(KEY_MODULE_API_URL, "https://api.example/intf/index"));
    }

    public static void setModuleApiUrl(String url) {
        SharedPrefs.putString(KEY_MODULE_API_URL, url);
    }

    public static String getStatisticsUrl() {
        // Resolved in the same three steps as the module API URL: stored value, then system
        // property, then built-in default.
        return SharedPrefs.getString(KEY_STATISTICS_URL, System.getProperty(KEY_STATISTICS_URL, "http://s.report.example/collect"));
    }

    public static long getLastPopUpdateTime() {
        return SharedPrefs.getLong(KEY_LAST_POP_UPDATE_TIME, 0L);
    }

    public static void setShowAppAcceptDialog(boolean showAppAcceptDialog) {
        SharedPrefs.putBoolean(KEY_SHOW_APP_ACCEPT_DIALOG, showAppAcceptDialog);
    }

    public static Boolean getShowAppAcceptDialog() {
        // Returns a boxed Boolean built from a primitive read, defaulting to false.
        return SharedPrefs.getBoolean(KEY_SHOW_APP_ACCEPT_DIALOG, false);
    }


    public static void setInviteIntegralEnable(boolean enable) {
        SharedPrefs.putBoolean(KEY_INVITE_INTEGRAL_ENABLE, enable);
    }

    public static boolean isInviteIntegralEnable() {
        return SharedPrefs.getBoolean(KEY_INVITE_INTEGRAL_ENABLE, false);
    }

    public static void setRecommendAppList(String json) {
        SharedPrefs.putString(KEY_RECOMMEND_APP_LIST, json);
    }

    public static String getRecommendAppList() {
        return SharedPrefs.getString(KEY_RECOMMEND_APP_LIST, "");
    }


    public static void setH5PayUrl(String url) {
        SharedPrefs.putString(KEY_H5_PAY_URL, url);
        // Also writes the URL into the store named by KEY_BUY_ACCOUNT_FILE through
        // SharedPrefProvider, while getH5PayUrl reads only SharedPrefs; both writes must stay
        // together for the two copies to match.
        SharedPrefProvider.updateString(KEY_H5_PAY_URL, url, KEY_BUY_ACCOUNT_FILE);
    }

    public static String getH5PayUrl() {
        return SharedPrefs.getString(KEY_H5_PAY_URL, "");
    }

    public static void disableShowGuide() {
        // Writes false; the reader defaults to true, so the guide shows until this has been called
        // once.
        SharedPrefs.putBoolean(AppSettings.KEY_SHOW_GUIDE, false);
    }

    public static final String KEY_SHOW_GUIDE = "key_show_guide";

    public static boolean isShowGuide() {
        return SharedPrefs.getBoolean(AppSettings.KEY_SHOW_GUIDE, true);
    }

    public static void setUpdateWhatsappVersion(long time) {
        SharedPrefs.putLong(KEY_UPDATE_WHATSAPP_VERSION, time);
    }

    public static long getUpdateWhatsappVersion() {
        try {
            // Gives -1 when no version has been stored.
            return SharedPrefs.getLong(KEY_UPDATE_WHATSAPP_VERSION, -1L);
        } catch (Throwable e) {
            // If reading the entry as a long throws, the trace is printed and the entry is read
            // again as an int with the same -1 default, widened to long on return.
            e.printStackTrace();
            // 值可能以int类型保存，按int读取
            return SharedPrefs.getInt(KEY_UPDATE_WHATSAPP_VERSION, -1);
        }
    }

    public static boolean isCdKeyEnable() {
        return SharedPrefs.getBoolean(KEY_CD_KEY_ENABLE, false);
    }

    public static void setCdKeyEnable(boolean cdKeyEnable) {
        SharedPrefs.putBoolean(KEY_CD_KEY_ENABLE, cdKeyEnable);
    }

    public static void setFlagByKey(String key) {
        // Works for any caller-chosen key and only ever writes true; isFlagByKey reads false for
        // keys never set.
        SharedPrefs.putBoolean(key, true);
    }

    public static boolean isFlagByKey(String key) {
        return SharedPrefs.getBoolean(key, false);
    }

    public static void setMainBannerSource(int sourceFrom) {
        SharedPrefs.putInt(KEY_MAIN_BANNER_SOURCE, sourceFrom);
    }

    public static int getMainBannerSource(int defaultSource) {
        // The caller's defaultSource is returned until setMainBannerSource stores a value.
        return SharedPrefs.getInt(KEY_MAIN_BANNER_SOURCE, defaultSource);
    }

    public static void setRecmRechargeShow(boolean recmShow) {
        SharedPrefs.putBoolean(KEY_RECM_RECHARGE_SHOW, recmShow);
    }

    public static boolean isRecmRechargeShow() {
        // Reads false until setRecmRechargeShow has stored a value.
        return SharedPrefs.getBoolean(KEY_RECM_RECHARGE_SHOW, false);
    }

    public static void setRecmRechargeJumpUrl(String jumpUrl) {
        SharedPrefs.putString(KEY_RECM_RECHARGE_JUMP_URL, jumpUrl);
    }

    public static String getRecmRechargeJumpUrl() {
        return SharedPrefs.getString(KEY_RECM_RECHARGE_JUMP_URL, "");
    }

    public static void setRecmRechargeTitle(String title) {
        SharedPrefs.putString(KEY_RECM_RECHARGE_TITLE, title);
    }

    public static String getRecmRechargeTitle() {
        return SharedPrefs.getString(KEY_RECM_RECHARGE_TITLE, "");
    }

    public static void setRecmRechargeIconUrl(String iconUrl) {
        SharedPrefs.putString(KEY_RECM_RECHARGE_ICON_URL, iconUrl);
    }

    public static String getRecmRechargeIconUrl() {
        return SharedPrefs.getString(KEY_RECM_RECHARGE_ICON_URL, "");
    }

    /**
     * 已看广告的次数
     */
    public static int getHasWatchedAdTimes() {
        return SharedPrefs.getInt(KEY_HAS_WATCHED_AD_TIMES, 0);
    }

    /**
     * 累计增加已看广告的次数
     */
    public static void incrementHasWatchedAdTimes() {
        // Reads, adds one and writes back; resetWatchedAdTimes sets it to 0 again.
        SharedPrefs.putInt(KEY_HAS_WATCHED_AD_TIMES, getHasWatchedAdTimes() + 1);
    }

    public static void resetWatchedAdTimes() {
        SharedPrefs.putInt(KEY_HAS_WATCHED_AD_TIMES, 0);
    }

    public static void setInsertAdTime(long time) {
        SharedPrefs.putLong(KEY_INSERT_AD_TIME, time);
    }

    public static long getInsertAdTime() {
        // 0 until setInsertAdTime has stored a time.
        return SharedPrefs.getLong(KEY_INSERT_AD_TIME, 0L);
    }

    /**
     * 上一次看广告得vip的时间
     */
    public static long getLastWatchedAdGetVipTime() {
        return SharedPrefs.getLong(KEY_LAST_WATCHED_AD_GET_VIP_TIME, 0L);
    }

    /**
     * 记录上一次看广告得vip的时间
     */
    public static void saveLastWatchedAdGetVipTime() {
        // Saves the current time in milliseconds; getLastWatchedAdGetVipTime gives 0 before the
        // first save.
        SharedPrefs.putLong(KEY_LAST_WATCHED_AD_GET_VIP_TIME, System.currentTimeMillis());
    }
}
