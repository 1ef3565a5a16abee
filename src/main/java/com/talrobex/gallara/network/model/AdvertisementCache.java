/*
 * Gson model of an advertising config: app version, ad priority list, channel, open and show flags
 * stored as ints, a member type, a display interval, a trial duration in minutes and a video
 * display count. getFormatDuration turns the minute count into a short number string plus a
 * Chinese unit suffix, and the two boolean helpers read the int flags.
 */
package com.talrobex.gallara.network.model;

import android.util.Pair;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class AdvertisementCache {

    @SerializedName("app_ver")
    public String mVersion;

    @SerializedName("ads_priority")
    public List<String> priority;

    @SerializedName("whether_open")
    public int isEnterOpen;

    @SerializedName("channel")
    public String channel;

    @SerializedName("vip_whether_show")
    public int isVipShow;

    @SerializedName("test_member")
    public int vipType;

    @SerializedName("function_display_interval")
    public long interval;

    @SerializedName("test_member_minutes")
    public long duration;

    @SerializedName("test_member_video_display_num")
    public int showCount;

    /**
     * Below 60 minutes the value stays in minutes; below 1440 it becomes hours, otherwise days,
     * each divided to one decimal rounding up. For example 90 gives 1.5 hours, 61 gives 1.1
     * (1.0166 rounded up), 1500 gives 1.1 days. Zero or a negative duration gives 0 with the
     * minutes suffix.
     */
    public Pair<String, String> getFormatDuration() {
        float convertDuration = 0;

        String suffix = "分钟";
        if (duration > 0) {
            if (duration < 60) {
                suffix = "分钟";
                convertDuration = duration;
            } else if (duration < 24 * 60) {
                // 算出多少小时, 保留一位小数点
                suffix = "小时";

                BigDecimal hour = new BigDecimal(duration).divide(new BigDecimal(60), 1, RoundingMode.UP);

                convertDuration = hour.floatValue();
            } else {
                // 算出多少天, 保留一位小数点
                suffix = "天";

                BigDecimal day = new BigDecimal(duration).divide(new BigDecimal(24 * 60), 1, RoundingMode.UP);
                convertDuration = day.floatValue();
            }
        }

        // #.# drops a trailing .0, so 120 minutes yields "2" with the hours suffix rather than
        // "2.0".
        DecimalFormat format = new DecimalFormat("#.#");
        return new Pair<>(format.format(convertDuration), suffix);
    }

    /**
     * Only the value 1 counts as open; 0 or any other value is false.
     */
    public boolean isEnterOpen() {
        return isEnterOpen == 1;
    }

    public boolean isVipShow() {
        return isVipShow == 1;
    }
}
