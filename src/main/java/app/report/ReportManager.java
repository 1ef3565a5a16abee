/*
 * Sends daily and pending environment statistics through StatisticsReporter. start schedules a
 * repeating check and immediately flushes anything stored as unsent. Both paths rely on
 * isDifferentDay, which compares today with the stored timestamp of the last successful daily
 * report. A daily report goes out only while that timestamp lies on an earlier day.
 */
package app.report;

import app.prefs.SharedPrefs;
import app.report2.StatisticsReporter;
import app.util.AppUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 上报管理类
 */
public class ReportManager {

    public volatile static ReportManager instance;

    public static ReportManager getInstance() {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    public void start() {
        startTimer();
        reportPending();
    }

    public void startTimer() {
        Timer timer = new Timer();
        // The first check runs 5000 ms after start, then every 1000 * 60 * 5 = 300000 ms (5
        // minutes). Each call creates its own Timer, so repeated calls schedule repeated checks.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //每天上报一次日常通知
                if (isDifferentDay()) {
                    String value = AppUtils.formatDate(new Date());
                    StatisticsReporter.getInstance().sendUniqueStatistic("app_env", "service", value, true);
                }
            }
        }, 5000, 1000 * 60 * 5);
    }

    /**
     * 上报没有上报成功的服务通知时间
     */
    public void reportPending() {
        if (isDifferentDay()) {//当天如果上报过，不再上报
            // A stored 0 means no failed daily report is pending. Otherwise the date of the failed
            // attempt, not today's date, is sent.
            long ts = SharedPrefs.getLong("sp_report_daily_notify_failed_timestamp", 0L);
            if (ts != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(ts);
                String date = AppUtils.formatDate(calendar.getTime());
                StatisticsReporter.getInstance().sendUniqueStatistic("app_env", "service", date, true);
            }
        }
        //上报 app_update
        if (!SharedPrefs.getBoolean("sp_cache_report_prefix_app_update", true)) {
            StatisticsReporter.getInstance().sendStatistic("app_env", "app_update", true);
        }
        //上报 app_new_install
        if (!SharedPrefs.getBoolean("sp_cache_report_prefix_app_new_install", true)) {
            StatisticsReporter.getInstance().sendStatistic("app_env", "app_new_install", true);
        }
        //上报 app_open
        if (!SharedPrefs.getBoolean("sp_cache_report_prefix_app_open", true)) {
            StatisticsReporter.getInstance().sendStatistic("app_env", "app_open", true);
        }

    }

    public void reportAppOpen() {
        // Sends unconditionally, with none of the pending-flag checks above.
        StatisticsReporter.getInstance().sendStatistic("app_env", "app_open", true);
    }

    /**
     * 判断是否是不同天的逻辑
     */
    private boolean isDifferentDay() {
        // A missing timestamp reads as 0, the epoch, so with nothing stored the check always
        // reports a different day. Both year and day-of-year are compared, so day 40 of two
        // different years still counts as different.
        long ts = SharedPrefs.getLong("sp_report_daily_notify_succ_timestamp", 0L);
        Calendar now = Calendar.getInstance();
        Calendar pending = Calendar.getInstance();
        pending.setTimeInMillis(ts);
        return now.get(Calendar.YEAR) != pending.get(Calendar.YEAR)
                || now.get(Calendar.DAY_OF_YEAR) != pending.get(Calendar.DAY_OF_YEAR);
    }
}
