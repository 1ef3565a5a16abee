package app.daemon;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.talrobex.gallara.application.SuperBoostApplication;
import com.talrobex.gallara.service.alive.ReliveService;

/**
 * desc : 拉活相关的帮助类
 *
 */
public class KeepAliveHelper {

    public static final String TAG = "ReliveServiceHelper";

    public static final String WAKE_BY_PREFIX = "waked_by_";
    public static final String WAKE_MSG_KEY = "wake_msg";
    public static final String WAKE_STAT_KEY = "wake_statis";
    /**
     * Two forms of the same 8-hour span: JobInfo takes milliseconds (28,800,000, which fits in an
     * int) and addPeriodicSync takes seconds (28,800).
     */
    public static final int PERIOD_8_HOURS_MS = 1000 * 60 * 60 * 8;//8小时的毫秒数
    public static final int PERIOD_8_HOURS_SEC = 60 * 60 * 8;//8小时的秒数

    public static final int ONE_MINUTE_MS = 1000 * 60;//1分钟的毫秒数

    public static final String ACCOUNT_TYPE = "gallara.daemon";
    public static final String ACCOUNT_NAME = "gallara";
    /**
     * Built when the class is first loaded, so the application context must already be available
     * at that point.
     */
    public static final String AUTHORITY = SuperBoostApplication.getContext()
            .getPackageName() + ".daemon.provider";

    /**
     * 判断是否已存在指定名称的同步账户
     */
    public static boolean hasAccount(AccountManager am, String accountName) {
        // A null manager, an empty name or any exception from the lookup all count as "no
        // account".
        if (am == null || TextUtils.isEmpty(accountName)) {
            return false;
        }
        try {
            Account[] accounts = am.getAccountsByType(ACCOUNT_TYPE);
            if (accounts == null) {
                return false;
            }
            for (Account aw : accounts) {
                if (aw == null) {
                    continue;
                }
                // Names are compared ignoring case, so "GallaRa" matches ACCOUNT_NAME.
                if (accountName.equalsIgnoreCase(aw.name)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 注册一个拉活的同步账户<br>
     * 找到AccountManager且没有账户时，用addAccountExplicitly创建账户，然后开启周期同步
     *
     * @param context
     **/
    public static void registerSyncAccount(Context context) {
        Account account = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);
        AccountManager accountManager = (AccountManager) context
                .getSystemService(Context.ACCOUNT_SERVICE);
        try {
            // The account is created only once, with an empty password and no user data.
            if (accountManager != null && !hasAccount(accountManager, ACCOUNT_NAME)) {
                accountManager.addAccountExplicitly(account,
                        "", null);
            }
            // Sync settings are reapplied on every call. A periodic sync with the same account,
            // authority and extras has its period replaced rather than duplicated.
            ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
            ContentResolver.addPeriodicSync(account, AUTHORITY, new Bundle(),
                    PERIOD_8_HOURS_SEC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(21)
    public static void scheduleAllJobs(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Jobs 1–4 differ only in constraints, so at least one can fire under whichever condition
        // the device meets first. Rescheduling an existing id replaces that job.
        scheduleJob(1, context);
        scheduleJob(2, context);
        scheduleJob(3, context);
        scheduleJob(4, context);
    }

    /**
     * android5.0以上, 加入jobscheduler
     *
     * @param id      id标识
     * @param context 上下文
     */
    @TargetApi(21)
    public static void scheduleJob(int id, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        JobScheduler jobScheduler = (JobScheduler) context.
                getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }
        JobInfo.Builder builder = new JobInfo.Builder(id,
                new ComponentName(context.getPackageName(), ReliveService.class.getName()));
        // The id picks the constraint. 1 is periodic; 2–4 run once after at least 8 hours and also
        // need charging, idle or an unmetered network; 5 runs once after at least a minute.
        switch (id) {
            case 1:
                builder.setPeriodic(PERIOD_8_HOURS_MS);
                break;
            case 2:
                builder.setMinimumLatency(PERIOD_8_HOURS_MS);
                builder.setRequiresCharging(true);
                break;
            case 3:
                builder.setMinimumLatency(PERIOD_8_HOURS_MS);
                builder.setRequiresDeviceIdle(true);
                break;
            case 4:
                builder.setMinimumLatency(PERIOD_8_HOURS_MS);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
                break;
            case 5:
                builder.setMinimumLatency(ONE_MINUTE_MS);
                break;
            // Other ids set no constraint, and build() rejects a job that has none.
            default:
                break;
        }
        // Persisted jobs survive a reboot. This needs the boot-completed permission, or build()
        // throws.
        builder.setPersisted(true);
        jobScheduler.schedule(builder.build());
    }

    /**
     * 初始化拉活策略
     *
     * @param initialize 是否初始化
     * @param context    上下文
     */
    public static void setReliveEnabled(boolean initialize, Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        try {
            // The service is enabled before any job is scheduled, so the jobs point at an enabled
            // component.
            setServiceEnabled(context, initialize);
        } catch (Throwable ignored) {
        }
        if (initialize) {
            try {
                scheduleAllJobs(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            try {
                JobScheduler jobScheduler = (JobScheduler) context.
                        getSystemService(Context.JOB_SCHEDULER_SERVICE);
                // cancelAll removes every job of this app, not only ids 1–5. A null scheduler ends
                // up in the catch below.
                jobScheduler.cancelAll();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void setServiceEnabled(Context context, boolean enable) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context.getPackageName(),
                ReliveService.class.getName());
        if (packageManager != null) {
            // DONT_KILL_APP keeps the running process alive while the component state changes.
            packageManager.setComponentEnabledSetting(componentName,
                    enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }
}
