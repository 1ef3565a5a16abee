package com.talrobex.gallara.network.model;

import b.d.a.z.c_2;

public class LoginVerifyCodeResponse extends BaseResponse<LoginVerifyCodeResponse.LoginVerifyEntity> {

    /**
     * mResult defaults to false when absent, separate from the envelope's isSuccess().
     */
    public static class LoginVerifyEntity {
        @c_2("result")
        public boolean mResult;

        public boolean isResult() {
            return mResult;
        }
    }
}
