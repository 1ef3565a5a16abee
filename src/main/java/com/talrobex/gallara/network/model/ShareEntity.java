package com.talrobex.gallara.network.model;

import b.d.a.z.c_2;

/**
 * One share target. type is expected to hold one of the TYPE_SHARE_* values.
 */
public class ShareEntity {
    public static final int TYPE_SHARE_WEIXIN = 0;
    public static final int TYPE_SHARE_WEIXIN_CIRCLE = 1;
    public static final int TYPE_SHARE_GARLLY = 2;
    public static final int TYPE_SHARE_LINK = 3;

    @c_2("type")
    public int type;

    /**
     * Holds the "url" value, which getContent() returns.
     */
    @c_2("url")
    public String mContent;

    public String getContent() {
        return mContent;
    }

    public int getType() {
        return type;
    }
}
