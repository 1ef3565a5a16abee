package app.floatconfig;

import b.d.a.z.c_2;

/**
 * Filled from the JSON saved under key_float_main_config, with the annotation values as JSON keys.
 * showInterval is in minutes.
 */
public class FloatConfig {
    // 是否开启
    @c_2("whether_open")
    public boolean whetherOpen;
    /**
     * 是否未登录也展示
     */
    @c_2("not_login_show")
    public boolean showWithoutLogin;
    /**
     * 未登录是否可以回调
     */
    @c_2("not_login_can_callback")
    public boolean canCallbackWithoutLogin;
    /**
     * 展示间隔
     */
    @c_2("show_interval")
    public int showInterval;
    /**
     * 图片地址
     */
    @c_2("icon_url")
    public String iconUrl;
    /**
     * h5地址
     */
    @c_2("H5_url")
    public String h5Url;
    @c_2("show_documents")
    public String showDocuments;
    @c_2("vip_is_show")
    public boolean vipIsShow;
}
