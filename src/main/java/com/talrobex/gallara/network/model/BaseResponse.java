/*
 * Generic envelope shared by the response models: Gson fills the errno code, the msg text and a
 * typed data payload, and subclasses fix T to their own payload class. isSuccess treats code 0 as
 * the only success value.
 */
package com.talrobex.gallara.network.model;

import com.google.gson.annotations.SerializedName;

public abstract class BaseResponse<T> {
    @SerializedName("errno")
    public int mCode;
    @SerializedName("msg")
    public String mMessage;
    /**
     * When Gson parses into a subclass such as LoginVerifyCodeResponse, T resolves to that
     * subclass's payload type.
     */
    @SerializedName("data")
    public T mData;


    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public boolean isSuccess() {
        return mCode == 0;
    }
}
