package com.talrobex.gallara.network.model;

import b.d.a.z.c_2;

/**
 * Not wrapped in BaseResponse, so no errno check applies. Fields are null when absent.
 */
public class SliderAuthCodeResponse {

    @c_2("sessionid")
    public String mSession;

    @c_2("token")
    public String mToken;

    @c_2("sig")
    public String mSign;

    @c_2("scene")
    public String mScene;

    public String getSession() {
        return mSession;
    }

    public String getToken() {
        return mToken;
    }

    public String getSign() {
        return mSign;
    }

    public String getScene() {
        return mScene;
    }
}
