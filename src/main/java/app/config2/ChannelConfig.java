/*
 * Fills public static fields with the device language, a country code and the build channel when
 * the class is first used, and adds a channel check plus constant groups for sizes, times and
 * paths. The static block adds the known channels to the list, then loads language, country and
 * channel in that order. The channel load keeps the yyb default when no channel is found. Any
 * caller of isBoostChannel sees the values set by this first load unless a load method is called
 * again.
 */
package app.config2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.zenberia.AppSettings;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;

import com.talrobex.gallara.application.SuperBoostApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChannelConfig {
    public static final String HUAWEI_CHANNEL = "gallara__huawei";
    public static final String XIAOMI_CHANNEL = "gallara__xiaomi";
    public static final String VIVO_CHANNEL = "gallara__vivo";
    public static final String CHANNEL_360 = "gallara__360";
    public static final String YYB_CHANNEL = "gallara__yyb";
    public static final String BAIDU_CHANNEL = "gallara__baidu";
    /**
     * Known store channels; isBoostChannel returns false for any channel not in this list.
     */
    public static final List<String> CHANNELS = new ArrayList<String>();
    /**
     * Kept as is when the Walle reader returns null, a null channel or throws.
     */
    public static String currentChannel = "gallara__yyb";
    public static String COUNTRY_CODE = null;
    public static String LANGUAGE_CODE = null;
    public static boolean debugEnabled = false;

    static {
        CHANNELS.add(HUAWEI_CHANNEL);
        CHANNELS.add(XIAOMI_CHANNEL);
        CHANNELS.add(VIVO_CHANNEL);
        CHANNELS.add(CHANNEL_360);
        CHANNELS.add(YYB_CHANNEL);
        CHANNELS.add(BAIDU_CHANNEL);

        // These run on first use of the class, so SuperBoostApplication's instance must already
        // exist: loadLanguage and loadCountry call methods on it directly.
        loadLanguage();
        loadCountry();
        loadChannel();
    }

    public static void loadChannel() {

        try {
            // Any Throwable from reading the channel is printed and leaves currentChannel at its
            // earlier value.
            ChannelInfo info = WalleChannelReader.getChannelInfo(SuperBoostApplication.getContext());
            if (info != null) {
                String ch = info.getChannel();
                if (ch != null) {
                    currentChannel = ch;
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public static void loadCountry() {
        // A null TelephonyManager returns early and leaves COUNTRY_CODE null.
        TelephonyManager telManager = (TelephonyManager) SuperBoostApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager == null) {
            return;
        }
        // The SIM country is uppercased with Locale.US so locale-specific case rules do not apply;
        // an empty value, as with no SIM, falls back to the default locale's country, so "cn"
        // becomes "CN" either way.
        String code = telManager.getSimCountryIso().toUpperCase(Locale.US);
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry().toUpperCase();
        }
        COUNTRY_CODE = code;
    }



    public static void loadLanguage() {
        Resources resources = SuperBoostApplication.getInstance().getResources();
        if (resources == null) {
            // Each missing link, from resources down to an empty language, ends in "en".
            LANGUAGE_CODE = "en";
            return;
        }
        Configuration configuration = resources.getConfiguration();
        if (configuration == null) {
            LANGUAGE_CODE = "en";
            return;
        }
        Locale locale = configuration.locale;
        if (locale == null) {
            LANGUAGE_CODE = "en";
            return;
        }
        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }
        LANGUAGE_CODE = language;
    }

    public interface SizeUnits {
        /**
         * 1024 * 1024 = 1,048,576 bytes.
         */
        long BYTES_PER_MB = 1024 * 1024;
    }

    public interface TimeUnits {

        long MS_PER_SECOND = 1000;
        long MS_PER_MINUTE = 60 * 1000;
        long MS_PER_HOUR = 3600 * 1000;
        /**
         * Computed in int arithmetic before widening: 24 * 3600 * 1000 = 86,400,000, which fits
         * below the int limit of about 2.1 billion.
         */
        long MS_PER_DAY = 24 * 3600 * 1000;
    }

    public interface PathConfig {

        String APP_DIR_NAME = "superboost";

        /**
         * Relative paths such as superboost/log, joined with the platform separator.
         */
        String LOG_DIR = APP_DIR_NAME + File.separator + "log";

        String CRASH_DIR = APP_DIR_NAME + File.separator + "crash";

        String APK_DIR = APP_DIR_NAME + File.separator + "apk";
    }

    /**
     * True only when the current channel is one of the six listed and
     * AppSettings.isExperiencedDual() returns false.
     */
    public static boolean isBoostChannel() {
        if (!CHANNELS.contains(currentChannel)) {
            return false;
        }
        if (AppSettings.isExperiencedDual()) {
            return false;
        }
        return true;
    }

    public static final String SUPERBOOST_NAME = "superboost";
}
