package com.talrobex.gallara.network.model;

import b.d.a.z.c_2;

/**
 * Envelope for an image captcha. The image and its key arrive together in data.
 */
public class LoginImageAuthCodeResponse extends
        BaseResponse<LoginImageAuthCodeResponse.LoginImageAuthCodeEntity> {

    public static class LoginImageAuthCodeEntity {

        @c_2("img")
        public String mImageUrl;

        /**
         * Carries the key that goes with this image.
         */
        @c_2("vckey")
        public String mKey;

        public String getImageUrl() {
            return mImageUrl;
        }

        public String getKey() {
            return mKey;
        }
    }
}
