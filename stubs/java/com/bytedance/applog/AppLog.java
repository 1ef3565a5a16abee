// Stand-in for the ByteDance analytics SDK (com.bytedance.applog.AppLog): reports nothing
// anywhere; with setEnableLog(true) it writes the events to android.util.Log.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class AppLog {
    static final String TAG = "AppLog";
    private static volatile boolean enableLog;
    private static volatile InitConfig config;

    private AppLog() {
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init " + (initConfig == null ? null : initConfig.getAid() + "/" + initConfig.getChannel()));
    }

    public static void onEventV3(String event, JSONObject params) {
        log("event " + event + " " + params);
    }

    static void log(String msg) {
        if (enableLog) {
            Log.d(TAG, msg);
        }
    }
}
