package com.talrobex.gallara.zenberia.model;

import b.d.a.z.c_2;

/**
 * Keys in the annotations differ from the field names, for example H5_url is held in jumpUrl.
 */
public class NoticeModule {

    @c_2("notice_switch")
    public int noticeSwitch;  // 显示开关

    @c_2("index_notice_img_url")
    public String noticeImgUrl; // 首页提示图片地址

    @c_2("screen_img_url")
    public String screenImgUrl; // 全屏显示图片地址


    @c_2("H5_url")
    public String jumpUrl; // 跳转链接

    @c_2("show_interval_again")
    public int showInterval; // 再次弹出提醒的间隔

    @c_2("new_user_is_shield")
    public boolean newUserAvoid; // 新用户是否屏蔽

}
