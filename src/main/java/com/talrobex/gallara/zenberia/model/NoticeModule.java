/*
 * Holds notice settings that Gson fills from JSON through the serialized names; keys missing from
 * the JSON leave a field at its default of 0, null or false.
 */
package com.talrobex.gallara.zenberia.model;

import com.google.gson.annotations.SerializedName;

public class NoticeModule {

    @SerializedName("notice_switch")
    public int noticeSwitch;  // 显示开关

    @SerializedName("index_notice_img_url")
    public String noticeImgUrl; // 首页提示图片地址

    @SerializedName("screen_img_url")
    public String screenImgUrl; // 全屏显示图片地址


    @SerializedName("H5_url")
    public String jumpUrl; // 跳转链接

    @SerializedName("show_interval_again")
    public int showInterval; // 再次弹出提醒的间隔

    @SerializedName("new_user_is_shield")
    public boolean newUserAvoid; // 新用户是否屏蔽

}
