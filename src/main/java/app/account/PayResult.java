/*
 * Wraps the string map a pay call returns and copies its three known keys into fields once, at
 * construction; any other key stays only in rawResult. A missing key, or a null map, leaves the
 * matching field null.
 */
package app.account;

import android.text.TextUtils;

import java.util.Map;

/**
 * The Alipay result map of PayTask.payV2: resultStatus ("9000" = paid, "8000" = processing,
 * "4000" = failed, "6001" = cancelled, ...), result and memo.
 */
public class PayResult {
    public final Map<String, String> rawResult;
    public String resultStatus;
    public String result;
    public String memo;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
        parse();
    }

    /**
     * Calling parse again rereads the same map; it only writes the fields whose keys are present,
     * so it never resets a field to null.
     */
    public void parse() {
        if (rawResult == null) {
            return;
        }
        // Keys are compared with TextUtils.equals, so a null key in the map is skipped rather than
        // failing.
        for (Map.Entry<String, String> e : rawResult.entrySet()) {
            if (TextUtils.equals(e.getKey(), "resultStatus")) {
                resultStatus = e.getValue();
            } else if (TextUtils.equals(e.getKey(), "result")) {
                result = e.getValue();
            } else if (TextUtils.equals(e.getKey(), "memo")) {
                memo = e.getValue();
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // A map holding only resultStatus=9000 and an empty memo prints
        // "resultStatus={9000};memo={};result={null}".
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
