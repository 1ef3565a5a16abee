// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask; the real SDK is not served
// by the registries reachable here). There is no Alipay here, so payV2 never pays: it answers
// resultStatus "4000" (payment failed). Only a test may make one payment answer otherwise, by
// setting nextResult, which the next payV2 call returns once and clears.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Test hook: the result the next payV2 call returns (then cleared). Only tests set it. */
    public static volatile Map<String, String> nextResult;
    /** The order string of the last payV2 call, for tests to check. */
    public static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** Returns the keys resultStatus, result and memo, as the real SDK does. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> hooked = nextResult;
        nextResult = null;
        if (hooked != null) {
            return new HashMap<>(hooked);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "Alipay is not available");
        return result;
    }
}
