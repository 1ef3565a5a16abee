/*
 * Turns the list of channel codes in a PayMethodsResponse into PayMethod values, read either from
 * the copy cached in PayPrefs or from a request through AccountRequests. Code "1001" maps to
 * WECHAT and "1002" to AILIAPY, and other codes are ignored. When the list is fetched, the result
 * arrives through PayMethodsCallback.
 */
package app.util2;

import android.text.TextUtils;

import app.account.AccountRequests;
import app.account.PayPrefs;

import com.talrobex.gallara.network.model.PayMethodsResponse;

import java.util.ArrayList;
import java.util.List;

import app.util.Callback;

/**
 * <p>
 * 采集页面支持的支付方式工具类
 *
 */
public class PayMethodHelper {

    /**
     * <p>
     * 支付方式
     */
    public enum PayMethod {
        WECHAT,//微信
        AILIAPY,//支付宝
    }

    /**
     * <p>
     * 采集到的支付列表数据回调接口
     */
    public interface PayMethodsCallback {
        /**
         * <p>
         * 采集到的支付列表数据回调接口
         */
        void onPayMethods(List<PayMethod> payMethodList);
    }

    /**
     * <p>
     * 解析支付响应数据
     */
    public static List parsePayMethods(PayMethodsResponse payMethodsResponse) {
       // Raw-typed entry point used by the response handler; it returns the same list as
       // parseAvailablePayMethods.
       return parseAvailablePayMethods(payMethodsResponse);
    }

    /**
     * 解析可用支付通道
     */
    public static List<PayMethod> parseAvailablePayMethods(PayMethodsResponse response) {
        List<PayMethod> payMethodList = new ArrayList<>();
        // A null, unsuccessful or empty response yields an empty list, never null, so callers can
        // iterate it without a check.
        if (response == null || !response.isSuccess() || response.getData() == null || response.getData().isEmpty()) {
            return payMethodList;
        }
        // The double cast treats getData() as strings. The contains checks drop repeats and keep
        // first-seen order, so ["1002","1001","1002"] gives [AILIAPY, WECHAT].
        for (String code : (List<String>) (List) response.getData()) {
            if (TextUtils.equals(code, "1001")) {
                if (!payMethodList.contains(PayMethod.WECHAT)){
                    payMethodList.add(PayMethod.WECHAT);
                }
            } else if (TextUtils.equals(code, "1002")) {
                if (!payMethodList.contains(PayMethod.AILIAPY)) {
                    payMethodList.add(PayMethod.AILIAPY);
                }
            }
        }
        return payMethodList;
    }


    /**
     * 获取支付通道
     */
    public static List<PayMethod> getPayMethods() {
        return parseAvailablePayMethods(PayPrefs.getPayMethods());
    }

    /**
     * get支付通道列表
     */
    public static void fetchPayMethods(PayMethodsCallback callback) {
        AccountRequests.getPayWayList(new PayMethodsResponseHandler(callback));
    }

    /**
     * <p>
     * 采集支付列表API请求响应回调
     */
    public static class PayMethodsResponseHandler implements Callback<PayMethodsResponse, Void> {
        /**
         * May be null, in which case the response is discarded.
         */
        public PayMethodsCallback callback;

        public PayMethodsResponseHandler(PayMethodsCallback callback) {
            this.callback = callback;
        }


        @Override
        public Void apply(PayMethodsResponse payMethodsResponse) {
            if (callback != null) {
                callback.onPayMethods(parsePayMethods(payMethodsResponse));
            }

            // A Void result must still be returned, and null is the only Void value.
            return null;
        }
    }
}
