package com.talrobex.gallara.network.model;

import b.d.a.z.c_2;

/**
 * Common envelope: errno, msg and a typed data payload.
 */
public abstract class BaseResponse<T> {
    @c_2("errno")
    public int mCode;
    @c_2("msg")
    public String mMessage;
    /**
     * May be null even when isSuccess() is true, so null-check before use.
     */
    @c_2("data")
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

    /**
     * Success means errno 0. Every other code, including negative ones, is a failure.
     */
    public boolean isSuccess() {
        return mCode == 0;
    }
}
