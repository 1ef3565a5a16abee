/*
 * Holder for a slider check's four strings, sessionid, token, sig and scene, each read through its
 * own getter; unlike the auth code responses it has no BaseResponse envelope.
 */
package com.talrobex.gallara.network.model;

import com.google.gson.annotations.SerializedName;

public class SliderAuthCodeResponse {

    @SerializedName("sessionid")
    public String mSession;

    @SerializedName("token")
    public String mToken;

    @SerializedName("sig")
    public String mSign;

    @SerializedName("scene")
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
