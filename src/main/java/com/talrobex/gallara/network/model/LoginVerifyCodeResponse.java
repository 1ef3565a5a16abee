/*
 * Response to a verify-code check whose payload holds one boolean, result; if the key is missing,
 * Gson leaves it false.
 */
package com.talrobex.gallara.network.model;

import com.google.gson.annotations.SerializedName;

public class LoginVerifyCodeResponse extends BaseResponse<LoginVerifyCodeResponse.LoginVerifyEntity> {

    public static class LoginVerifyEntity {
        @SerializedName("result")
        public boolean mResult;

        public boolean isResult() {
            return mResult;
        }
    }
}
