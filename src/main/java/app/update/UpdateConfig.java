package app.update;

import b.d.a.z.c_2;

public class UpdateConfig {
    /**
     * 模块开关，是否开启自升级检测功能
     */
    @c_2("enable")
    public boolean enabled;
    /**
     * 升级内容描述
     */
    @c_2("update_info")
    public String updateInfo;
    /**
     * 升级下载地址
     */
    @c_2("jumpurl")
    public String jumpUrl;
    /**
     * jumpurl 对应的apk的md5值
     */
    @c_2("apk_md5")
    public String apkMd5;
    /**
     * 应用包名
     */
    @c_2("package_name")
    public String packageName;
    /**
     * 适用的 app 版本号，逗号分隔，可包含区间
     */
    @c_2("app_ver")
    public String appVersion;
    /**
     * 是否强制升级，是则不受弹窗间隔限制
     */
    @c_2("force_update")
    public boolean forceUpdate;
    /**
     * 弹窗间隔时间（单位：分钟），仅非强制升级时有效
     */
    @c_2("interval_time")
    public long intervalTime;
}
