/*
 * Sends one statistics event as an HTTP GET whose query string carries the event's action and
 * type, fixed app values, device and channel details, and optional extra values. send builds the
 * URL through getUrl, runs it synchronously on ModuleApiClient's client, closes the response and
 * returns whether the status was successful. When recordStatus is set, the outcome is stored in
 * SharedPrefs. For the service action it is stored as timestamps taken from the date in extra; for
 * other actions it is stored as a per-action boolean.
 */
package app.report2;

import android.os.Build;
import android.text.TextUtils;

import app.config2.ChannelConfig;
import app.log.Logger;
import app.prefs.SharedPrefs;
import app.remoteconfig.ModuleApiClient;
import app.util.AppUtils;
import app.util2.DeviceInfo;
import app.zenberia.AppSettings;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 普通的Report GET请求
 */

public class NormalReportTask extends ReportTask {
    public static final String TAG = "NormalType";
    public static final String ENCODING = "UTF-8";
    public String action;
    public String type;
    public String extra;
    public boolean recordStatus;
    public String[] extras;

    /**
     * Which constructor is used decides whether extra, extras or neither is set, and so which ex
     * parameters the query gets.
     */
    public NormalReportTask(String action, String type, boolean recordStatus) {
        this.action = action;
        this.type = type;
        this.recordStatus = recordStatus;
    }

    public NormalReportTask(String action, String type, String extra, boolean recordStatus) {
        this.action = action;
        this.type = type;
        this.extra = extra;
        this.recordStatus = recordStatus;
    }

    public NormalReportTask(String action, String type, String[] extras, boolean recordStatus) {
        this.action = action;
        this.type = type;
        this.recordStatus = recordStatus;
        this.extras = extras;
    }

    /**
     * Every value is URL-encoded as UTF-8 before it is appended, e.g. a model "Pixel 7" becomes
     * Pixel+7.
     */
    private String buildQuery() {
        try {
            StringBuilder query = new StringBuilder();
            query.append("action=");
            query.append(URLEncoder.encode(action, ENCODING));
            query.append("&appver=");
            query.append(URLEncoder.encode("16", ENCODING));
            query.append("&brand=");
            query.append(URLEncoder.encode(Build.BRAND, ENCODING));
            query.append("&channel=");
            query.append(URLEncoder.encode(ChannelConfig.currentChannel, ENCODING));
            query.append("&mid=");
            query.append(URLEncoder.encode(DeviceInfo.getUid(), ENCODING));
            query.append("&model=");
            query.append(URLEncoder.encode(Build.MODEL, ENCODING));
            query.append("&os=");
            query.append(URLEncoder.encode(Build.VERSION.RELEASE, ENCODING));
            query.append("&sdk_int=");
            query.append(URLEncoder.encode(Build.VERSION.SDK_INT + "", ENCODING));
            query.append("&type=");
            query.append(URLEncoder.encode(type, ENCODING));
            query.append("&area=");
            query.append(URLEncoder.encode("apse", ENCODING));
            query.append("&lang=");
            query.append(URLEncoder.encode(ChannelConfig.LANGUAGE_CODE, ENCODING));
            query.append("&user_country=");
            query.append(URLEncoder.encode(ChannelConfig.COUNTRY_CODE, ENCODING));
            // A non-empty single extra takes precedence and is sent as ex1. Only otherwise are the
            // extras numbered from one, e.g. {"a","b"} gives &ex1=a&ex2=b.
            if (!TextUtils.isEmpty(extra)) {
                query.append("&ex1=");
                query.append(URLEncoder.encode(extra, ENCODING));
            } else if (extras != null && extras.length > 0) {
                for (int i = 0; i < extras.length; i++) {
                    query.append("&ex" + (i + 1) + "=");
                    query.append(URLEncoder.encode(extras[i], ENCODING));
                }
            }
            return query.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getUrl() {
        // The query is joined to the statistics endpoint with '?', so the endpoint itself must not
        // already carry a query.
        String url = AppSettings.getStatisticsUrl() + "?" + buildQuery();
        Logger.log(TAG, "NormalType url :" + url);
        return url;
    }

    @Override
    public boolean send() {
        String url = getUrl();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = null;
        try {
            // execute blocks the calling thread until the response arrives, so send must run off
            // the Android main thread.
            response = ModuleApiClient.getHttpClient().newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stays false when the call threw; otherwise it takes the value of response.isSuccessful().
        boolean sendSuccess = false;
        if (response != null) {
            sendSuccess = response.isSuccessful();
            // Closing releases the response's connection back to the client. Only the status is
            // used and the body is never read.
            response.close();
        }

        recordResult(sendSuccess);
        return sendSuccess;
    }

    public String getAction() {
        return action;
    }

    public String getExtra() {
        return extra;
    }

    public String getType() {
        return type;
    }

    private void recordResult(boolean sendSuccess) {
        if (!recordStatus) {
            return;
        }
        // For the service action, extra must hold a yyyy-MM-dd date. Success stores that date's
        // epoch milliseconds and resets the failure timestamp to 0; failure sets only the failure
        // timestamp.
        if (TextUtils.equals("service", action)) {
            if (sendSuccess) {
                SharedPrefs.putLong("sp_report_daily_notify_succ_timestamp", AppUtils.parseDate(extra, "yyyy-MM-dd").getTime());
                SharedPrefs.putLong("sp_report_daily_notify_failed_timestamp", 0);
            } else {
                SharedPrefs.putLong("sp_report_daily_notify_failed_timestamp", AppUtils.parseDate(extra, "yyyy-MM-dd").getTime());
            }
        } else {
            // Any other action records its outcome under a key built from the action name, e.g.
            // action "open" writes sp_cache_report_prefix_open.
            SharedPrefs.putBoolean("sp_cache_report_prefix_" + action, sendSuccess);
        }
    }

}
