package com.talrobex.gallara.network.model;

import b.d.a.z.c_2;

/**
 * Not a BaseResponse, so there is no errno to check. Any field may be null when absent.
 */
public class FeedbackLinkResponse {

    @c_2("qq")
    public String mQQ;

    @c_2("qq_group")
    public String mQQGroup;

    @c_2("wechat")
    public String weChat;

    @c_2("qq_group_link")
    public String mQQGroupLink;

    @c_2("qq_link")
    public String mQQLink;

    public String getQQ() {
        return mQQ;
    }

    public String getQQGroup() {
        return mQQGroup;
    }

    public String getQQGroupLink() {
        return mQQGroupLink;
    }

    public String getQQLink() {
        return mQQLink;
    }

    public String getWeChat() {
        return weChat;
    }
}
