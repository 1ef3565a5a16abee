/*
 * Gson model of a share item: an int type with the four named values 0 to 3 declared here, and
 * content read from the url JSON key.
 */
package com.talrobex.gallara.network.model;

import com.google.gson.annotations.SerializedName;

public class ShareEntity {
    public static final int TYPE_SHARE_WEIXIN = 0;
    public static final int TYPE_SHARE_WEIXIN_CIRCLE = 1;
    public static final int TYPE_SHARE_GARLLY = 2;
    public static final int TYPE_SHARE_LINK = 3;

    @SerializedName("type")
    public int type;

    @SerializedName("url")
    public String mContent;

    public String getContent() {
        return mContent;
    }

    public int getType() {
        return type;
    }
}
