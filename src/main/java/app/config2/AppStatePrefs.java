/*
 * Names the keys of one preferences file, sp_app_file, which records install, update and launch
 * facts, and reads or updates some of them through SharedPrefs. Every helper passes
 * PREFS_FILE_NAME and a default of 0, so an absent key reads as zero.
 */
package app.config2;

import app.prefs.SharedPrefs;

import java.util.concurrent.TimeUnit;

public class AppStatePrefs {

    /**
     * The three cache keys below are built by adding a suffix to this prefix, so the open key is
     * sp_cache_report_prefix_app_open.
     */
    public static final String REPORT_CACHE_PREFIX = "sp_cache_report_prefix_";

    // 缓存的新安装标识
    public static final String CACHE_PREFIX_NEW_INSTALL = REPORT_CACHE_PREFIX + "app_new_install";
    // 缓存的升级标识
    public static final String CACHE_PREFIX_APP_UPDATE = REPORT_CACHE_PREFIX + "app_update";
    // 缓存的启动标识
    public static final String CACHE_PREFIX_APP_OPEN = REPORT_CACHE_PREFIX + "app_open";
    /**
     * 应用配置信息
     */
    public static final String PREFS_FILE_NAME = "sp_app_file";
    /**
     * 是否新安装的key
     */
    public static final String NEW_INSTALL_KEY = "sp_app_new_install";
    /**
     * 应用启动次数key
     */
    public static final String LAUNCH_COUNT_KEY = "sp_app_launch_count";
    /**
     * 是否升级的key
     */
    public static final String UPDATE_KEY = "sp_app_update";
    /**
     * 安装时间的key
     */
    public static final String INSTALL_TIME_KEY = "sp_app_install_time";
    /**
     * 最近更新时间的key
     */
    public static final String LAST_UPDATE_TIME_KEY = "sp_app_last_update_time";

    /**
     * 是否来自快捷方式key
     */
    public static final String FROM_SHORTCUT_KEY = "from_shortcut";

    public static void incrementLaunchCount() {
        // The count is read and then written back in a separate call; with no stored value the
        // default 0 makes the first call store 1.
        SharedPrefs.putInt(LAUNCH_COUNT_KEY, getLaunchCount() + 1, PREFS_FILE_NAME);
    }

    public static long getInstallTime() {
        return SharedPrefs.getLong(INSTALL_TIME_KEY, 0, PREFS_FILE_NAME);
    }

    public static int getLaunchCount() {
        return SharedPrefs.getInt(LAUNCH_COUNT_KEY, 0, PREFS_FILE_NAME);
    }

    public static boolean hasUpdateRecord() {
        // Any positive stored update time counts as a record; an absent key reads 0 and gives
        // false.
        return SharedPrefs.getLong(LAST_UPDATE_TIME_KEY, 0, PREFS_FILE_NAME) > 0;
    }

    public static boolean isInstalledWithinDay() {
        // An absent install time reads 0, so the difference is the whole current epoch time and
        // the result is false; the 24-hour window is 86,400,000 ms.
        return (System.currentTimeMillis() - SharedPrefs.getLong(INSTALL_TIME_KEY, 0, PREFS_FILE_NAME))
                < TimeUnit.HOURS.toMillis(24);
    }

    /**
     * 日报上报发送成功的时间戳
     */
    public static final String NOTIFY_SUCC_TIMESTAMP_KEY = "sp_report_daily_notify_succ_timestamp";

    /**
     * 日报上报发送失败的时间戳
     */
    public static final String NOTIFY_FAILED_TIMESTAMP_KEY = "sp_report_daily_notify_failed_timestamp";
}
