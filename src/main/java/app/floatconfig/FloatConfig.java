/*
 * Gson model of the floating main-screen widget's config, mapped by the SerializedName keys and
 * parsed by MainFloatManager from preferences. showInterval is read there as minutes, and missing
 * booleans stay false.
 */
package app.floatconfig;

import com.google.gson.annotations.SerializedName;

public class FloatConfig {
    // 是否开启
    @SerializedName("whether_open")
    public boolean whetherOpen;
    /**
     * 是否未登录也展示
     */
    @SerializedName("not_login_show")
    public boolean showWithoutLogin;
    /**
     * 未登录是否可以回调
     */
    @SerializedName("not_login_can_callback")
    public boolean canCallbackWithoutLogin;
    /**
     * 展示间隔
     */
    @SerializedName("show_interval")
    public int showInterval;
    /**
     * 图片地址
     */
    @SerializedName("icon_url")
    public String iconUrl;
    /**
     * h5地址
     */
    @SerializedName("H5_url")
    public String h5Url;
    @SerializedName("show_documents")
    public String showDocuments;
    @SerializedName("vip_is_show")
    public boolean vipIsShow;
}
