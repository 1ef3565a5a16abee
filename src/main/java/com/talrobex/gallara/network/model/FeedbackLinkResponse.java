/*
 * Gson model of feedback contact details read from the qq, qq_group, wechat, qq_group_link and
 * qq_link keys, each returned by a plain getter. It does not extend BaseResponse, so it carries no
 * error code or message of its own.
 */
package com.talrobex.gallara.network.model;

import com.google.gson.annotations.SerializedName;

public class FeedbackLinkResponse {

    @SerializedName("qq")
    public String mQQ;

    @SerializedName("qq_group")
    public String mQQGroup;

    @SerializedName("wechat")
    public String weChat;

    @SerializedName("qq_group_link")
    public String mQQGroupLink;

    @SerializedName("qq_link")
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
