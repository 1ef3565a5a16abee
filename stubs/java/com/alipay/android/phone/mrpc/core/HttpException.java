// Stand-in for the Alipay SDK's com.alipay.android.phone.mrpc.core.HttpException, which the app
// uses as its own checked request-failure exception (the real SDK is not served by the
// registries reachable here).
package com.alipay.android.phone.mrpc.core;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }
}
