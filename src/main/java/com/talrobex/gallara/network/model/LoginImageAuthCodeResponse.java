/*
 * Response for an image auth code: inside the BaseResponse envelope, the payload carries the image
 * URL from the img key and the vckey value, both read through getters.
 */
package com.talrobex.gallara.network.model;

import com.google.gson.annotations.SerializedName;

public class LoginImageAuthCodeResponse extends
        BaseResponse<LoginImageAuthCodeResponse.LoginImageAuthCodeEntity> {

    public static class LoginImageAuthCodeEntity {

        @SerializedName("img")
        public String mImageUrl;

        @SerializedName("vckey")
        public String mKey;

        public String getImageUrl() {
            return mImageUrl;
        }

        public String getKey() {
            return mKey;
        }
    }
}
