/*
 * Gson model of the self-update settings that UpdateConfigHandler stores as JSON and UpdateHelper
 * parses back. The appVersion list is matched against the app's version set, apkMd5 verifies the
 * downloaded file, and intervalTime, in minutes, throttles prompts unless forceUpdate is set.
 */
package app.update;

import com.google.gson.annotations.SerializedName;

public class UpdateConfig {
    /**
     * 模块开关，是否开启自升级检测功能
     */
    @SerializedName("enable")
    public boolean enabled;
    /**
     * 升级内容描述
     */
    @SerializedName("update_info")
    public String updateInfo;
    /**
     * 升级下载地址
     */
    @SerializedName("jumpurl")
    public String jumpUrl;
    /**
     * jumpurl 对应的apk的md5值
     */
    @SerializedName("apk_md5")
    public String apkMd5;
    /**
     * 应用包名
     */
    @SerializedName("package_name")
    public String packageName;
    /**
     * 适用的 app 版本号，逗号分隔，可包含区间
     */
    @SerializedName("app_ver")
    public String appVersion;
    /**
     * 是否强制升级，是则不受弹窗间隔限制
     */
    @SerializedName("force_update")
    public boolean forceUpdate;
    /**
     * 弹窗间隔时间（单位：分钟），仅非强制升级时有效
     */
    @SerializedName("interval_time")
    public long intervalTime;
}
