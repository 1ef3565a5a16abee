/*
 * Queues statistics tasks and sends them on one background thread, retrying failures with a
 * growing delay. The public send methods check their arguments, wrap them in a NormalReportTask
 * and pass it to enqueue, which appends to the shared pending list and calls startWork. startWork
 * hands this object to a single-thread executor when no run is marked working and the list is not
 * empty. run sends each pending task, drops the ones that succeed and keeps the rest. Each run
 * ends by scheduling another startWork, soon after a fully successful pass and after the backoff
 * delay otherwise, so queued tasks are retried while any remain. The nested interfaces hold the
 * string constants for event and action names.
 */
package app.report2;

import android.text.TextUtils;
import android.text.format.DateUtils;

import app.zenberia.AppSettings;
import app.log.Logger;
import app.util.ThreadUtils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatisticsReporter implements Runnable
{

    /**
     * Log tag passed to every Logger call in this class.
     */
    public static final String TAG = "Statistics";
    /**
     * Tasks waiting to be sent. Callers on any thread add to it while the worker reads and prunes
     * it; the copy-on-write list allows this because each iteration walks a snapshot, so removals
     * do not disturb a loop in progress. Failed tasks stay here until a later run sends them.
     */
    public CopyOnWriteArrayList<ReportTask> pending = new CopyOnWriteArrayList<ReportTask>();
    /**
     * Set true only while run is executing, and startWork checks it before submitting. Because it
     * is set inside run, calls made between execute and the start of run can submit another run,
     * which the single-thread executor then runs after the first.
     */
    public volatile boolean working = false;
    /**
     * One worker thread, so runs never overlap and tasks are sent one at a time in list order.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Current retry delay in milliseconds. It grows by five minutes for each failing run through
     * nextBackoff and returns to zero after a run that sends everything.
     */
    public long backoffMillis;
    /**
     * Lazily created shared instance returned by getInstance.
     */
    public static StatisticsReporter instance = null;

    /**
     * Synchronized on the class so two first callers cannot each create an instance; every later
     * call returns the same object.
     */
    public synchronized static StatisticsReporter getInstance()
    {
        if (null == instance)
        {
            instance = new StatisticsReporter();
        }

        return instance;
    }

    private long nextBackoff()
    {
        // Adds five minutes and returns the result capped at two hours. Trace: the first failing
        // run waits 5 minutes and the second 10. From the 24th on, the delay stays at 120 minutes,
        // although the field itself keeps growing.
        backoffMillis += 5 * DateUtils.MINUTE_IN_MILLIS;
        return backoffMillis < DateUtils.HOUR_IN_MILLIS * 2 ? backoffMillis : DateUtils.HOUR_IN_MILLIS * 2;
    }

    private void resetBackoff()
    {
        // The next failure starts again from a five-minute delay.
        backoffMillis = 0L;
    }


    /**
     * 发送普通行为统计, 没有附加信息，可以重复发送
     */
    public void sendStatistic(String type, String action, boolean recordStatus)
    {

        // Both names are required. A rejected call is only logged: nothing is queued and no work
        // is started.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action))
        {
            Logger.error(TAG, "sendNormalStatistics error!!, type:" + (type == null ? "null" : type) + " action:" + (action == null ? "null" : action));
            return;
        }
        Logger.debug(TAG, "send type", type + " action :" + action);
        // There is no duplicate check here, so repeated calls each queue their own task.
        enqueue(new NormalReportTask(action, type, recordStatus));
    }


    /**
     * 发送普通行为统计, 附加ex1。 队列中已有同类型、同行为、相同ex1的统计时不再发送
     *
     * @param type   事件的类型---event名
     * @param action 事件的action---alias名
     * @param ex1    额外信息
     */
    public void sendUniqueStatistic(String type, String action, String ex1, boolean recordStatus)
    {

        // The duplicate test runs after the emptiness checks, so ex1 is non-empty when it is
        // compared. A rejected or duplicate call still calls startWork, giving already-queued
        // tasks a chance to go out. The same error text is logged whichever condition failed.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || TextUtils.isEmpty(ex1) || !isNotDuplicate(action, type, ex1))
        {
            Logger.error(TAG, "sendNormalStatistics error!!, type:" + (type == null ? "null" : type) + " action:" + (action == null ? "null" : action));
            startWork();
            return;
        }

        Logger.debug(TAG, "send type", type + " action :" + action);

        enqueue(new NormalReportTask(action, type, ex1, recordStatus));
    }

    /**
     * 发送普通统计行为统计, 附加1个字符串值
     */
    public void sendStatisticWithExtra(String type, String action, String ex1, boolean recordStatus)
    {

        // Same checks as sendUniqueStatistic without the duplicate test, so equal statistics can
        // be queued many times.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || TextUtils.isEmpty(ex1))
        {
            Logger.error(TAG, "sendNormalStatistics error!!, type:" + (type == null ? "null" : type) + " action:" + (action == null ? "null" : action));
            return;
        }
        Logger.debug(TAG, "send type", type + " action :" + action + " ex1 " + ex1);

        enqueue(new NormalReportTask(action, type, ex1, recordStatus));
    }


    /**
     * Queues one task carrying several extra values. The array must be non-null with at least one
     * element, but its elements are not checked.
     */
    public void sendStatisticWithArray(String type, String action, String[] exArray, boolean recordStatus)
    {

        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(action) || exArray == null || exArray.length <= 0)
        {
            Logger.error(TAG, "sendNormalStatistics error!!, type:" + (type == null ? "null" : type) + " action:" + (action == null ? "null" : action));
            return;
        }
        Logger.debug(TAG, "send type", type + " action :" + action);

        enqueue(new NormalReportTask(action, type, exArray, recordStatus));
    }

    private boolean sendPending()
    {
        // When reporting is disabled this returns false without sending anything. run treats that
        // like a failure, so the backoff grows.
        if (!AppSettings.isReportEnabled())
        {
            return false;
        }
        // Stays true only if every task visited in this pass was sent successfully.
        boolean send_all = true;
        // Iterates a snapshot, so tasks added during the pass are not visited until a later pass.
        for (ReportTask task : pending)
        {
            // The send happens synchronously on the worker thread, and its boolean result alone
            // decides whether the task is kept.
            boolean success = task.send();
            if (success)
            {
                pending.remove(task);
            } else
            {
                send_all = false;
            }
        }

        return send_all;
    }


    /**
     * 重复的统计就不发了
     */
    private boolean isNotDuplicate(String action, String type, String extra)
    {
        // Walks a snapshot, as the worker may remove sent tasks meanwhile.
        for (ReportTask queued : pending)
        {
            // enqueue only ever adds NormalReportTask, so the cast holds for tasks added through
            // this class's methods.
            NormalReportTask task = (NormalReportTask) queued;
            // extra is the receiver of equals, so a queued task whose getExtra returns null simply
            // does not match.
            if (task.getAction().equals(action) && task.getType().equals(type) && extra.equals(task.getExtra()))
            {
                return false;
            }
        }

        return true;
    }

    private void enqueue(NormalReportTask reportTask)
    {
        // Adds before starting work so that the emptiness check in startWork sees the new task.
        pending.add(reportTask);
        startWork();
    }

    public void startWork()
    {
        if (!working)
        {
            // With nothing queued, no run is submitted and no delayed retry is scheduled from
            // here.
            if (pending.isEmpty())
            {
                Logger.debug(TAG, "type list is empty.");
                return;
            }

            executor.execute(this);
        } else
        {
            Logger.debug(TAG, "work thread already started.", pending.size());
        }
    }

    @Override
    public void run()
    {
        Logger.debug(TAG, "start work thread", Thread.currentThread().getId(), pending.size());
        // Marked here rather than in startWork, so the flag covers only the time the worker is
        // actually sending.
        working = true;

        boolean send_all = sendPending();

        // Tasks enqueued during the first pass were not in its snapshot. If that pass sent
        // everything but the list is still non-empty, one more pass tries them at once instead of
        // waiting for the delayed check.
        if (send_all && !pending.isEmpty())
        {
            //try again
            send_all = sendPending();
        }

        // Only a fully successful run resets the backoff; otherwise the delay below grows.
        if (send_all)
        {
            resetBackoff();
        }

        // Schedules the next check, whose callback calls startWork only if tasks remain, so an
        // empty queue ends the cycle until the next enqueue. The delay is 5 after full success and
        // otherwise nextBackoff's millisecond value, for example 300000 after the first failing
        // run.
        ThreadUtils.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                if (!pending.isEmpty())
                {
                    startWork();
                }
            }
        }, send_all ? 5 : nextBackoff());


        // Cleared after scheduling; from here on, startWork can submit a new run.
        working = false;
        Logger.debug(TAG, "end work thread", Thread.currentThread().getId(), pending.size(), send_all);
    }

    /**
     * Members of an interface are implicitly public, static and final, so the constants declared
     * with and without those modifiers behave the same throughout these groups.
     */
    public interface AppEnvEvents
    {

        public static final String APP_ENV = "app_env";
        String APP_OPEN = "app_open";

        public static final String NEW_INSTALL_REFERRER = "new_install_referrer";
        public static final String NEW_INSTALL_CHANNEL = "new_install_channel";
        public static final String APP_NEW_INSTALL_REFERRER = "app_new_install_referrer";
        public static final String APP_NEW_INSTALL_CHANNEL = "app_new_install_channel";
        String APP_NEW_INSTALL = "app_new_install";
        String APP_UPDATE = "app_update";
        String SERVICE = "service";
    }

    public interface AppInfoEvents
    {
        public static final String APP_INFO = "app_info";
        public static final String APP_INFO_INSTALL_REFERRER = "app_info_install_referrer";
        public static final String APP_INFO_INSTALL_PKGNAME = "app_info_install_pkgname";
        public static final String APP_INFO_INSTALL_SIGNATURE = "app_info_install_signature";
    }

    public interface AppInstallEvents
    {
        public static final String APP_INSTALL = "app_install";
        public static final String INSTALL_VAPP = "install_vapp";
        public static final String UNINSTALL_VAPP = "uninstall_vapp";
        public static final String CREATE_SHORTCUT = "create_shortcut";
    }

    public interface LaunchEvents
    {
        /**
         * LAUNCH_EVENT and LAUNCH_ALIAS hold the same string, so a launch statistic can use one
         * value as both type and action.
         */
        public static final String LAUNCH_EVENT = "launch";
        public static final String LAUNCH_ALIAS = "launch";

        public static final String LAUNCH_32BIT_PLUGIN = "launch_32bit_plugin";
        public static final String LAUNCH_32BIT = "launch_32bit";
        public static final String LAUNCH_64BIT = "launch_64bit";
        public static final String LAUNCH_SHORTCUT = "launch_shortcut";
        public static final String LAUNCH_SUCCESS = "launch_success";
        public static final String LAUNCH_FAILURE = "launch_failure";
    }

    public interface MainEvents
    {

        /**
         * add, pause, resume and start here equal the AddAppEvents values, and buy_vip equals
         * LoginEvents.BUY_VIP, so equal strings from different groups cannot be told apart by
         * value.
         */
        public static final String BOOST_ERR = "boost_err";
        public static final String LOCAL_OK = "local_ok";
        public static final String LOCAL_ERR = "local_err";
        String BUY_VIP = "buy_vip";

        public static final String NO_BOOST = "no_boost";

        public static final String ADD = "add";

        public static final String PAUSE = "pause";

        public static final String RESUME = "resume";

        public static final String START = "start";


        public static final String CONNECTED = "connected";
        public static final String DISCONNECTED = "disconnected";
        String MAIN_WIDGET_SHOW = "main_widget_show";
        String MAIN_WIDGET_CLOSE = "main_widget_close";
        String MAIN_WIDGET_CLICK = "main_widget_click";
        String MAIN_WIDGET_REMOVE = "main_widget_remove";
        String MAIN_NOTICE_SHOW = "main_notice_show";
        String MAIN_NOTICE_CLICK = "main_notice_click";
        String MAIN_NOTICE_CLOSE = "main_notice_close";

        String MAIN_PAGE = "main";
        String NEWHAND = "newhand";
        String BUG_ACCOUNT = "bug_account";
        String EDIT_ACCOUNT = "edit_account";
        String GG_PAYMETHOD = "gg_paymethod";

        String ACCOUNT_APPEAL = "account_appeal";
        String ACCOUNT_DELETE = "account_delete";
        String CONFIRM = "confirm";
        String CANCEL = "cancel";

        String MAIN_BOTTOM_USER_SHOW = "main_bottom_user_show";

        String MAIN_SHOW = "main_show";

        String MAIN_RCM_APP_CLICK = "main_rcm_app_click";
        String MAIN_GGUSERS_ITEM_CLICK = "main_ggusers_item_click";
        String MAIN_GGUSERS_DEL_DIALOG_CLICK = "main_ggusers_del_dialog_click";
        String MAIN_GGUSERS_ITEM_ADD = "main_ggusers_item_add";

        String MAIN_BOTTOM_CLICK_BUY_ACCOUNT = "main_bottom_click_buy_account";
        String MAIN_BOTTOM_CLICK_GG_ACCOUNT = "main_bottom_click_gg_account";
        String MAIN_BOTTOM_CLICK_NEWHAND = "main_bottom_click_newhand";
        String MAIN_BOTTOM_CLICK_USERS = "main_bottom_click_users";

        String MAIN_BOOST_CLICK_CHECK_NET = "main_boost_click_check_net";
        String MAIN_BOOST_CLICK_SELECT_LINE = "main_boost_click_select_line";
        String MAIN_BOOST_SELECT_ITEM_CLICK = "main_boost_select_item_click";
        String MAIN_BOOST_STATUS = "main_boost_status";
        String MAIN_BOOST_CLICK_BUYVIP = "main_boost_click_buyvip";
        String MAIN_BOOST_SHOW = "main_boost_show";

        String BOOST_OK = "boost_ok";
    }

    public interface MainSpaceEvents
    {
        public static final String MAIN = "main";
        public static final String MAIN_SPACE_APP_CLICK = "main_space_app_click";
        public static final String MAIN_SPACE_ADD_CLICK = "main_space_add__click";
        public static final String MAIN_SPACE_APP_UPDATE = "main_space_app_update";
    }

    public interface SelfUpdateEvents
    {
        String SELF_UPDATE = "self_update";
        String SELF_UPDATE_CLICK_NOW = "self_update_click_now";
        String SELF_UPDATE_CANCEL = "self_update_cancel";
        String SELF_UPDATE_SHOW = "self_update_show";

        String NORMAL = "normal";
        String ENFORCE = "enforce";
    }

    public interface FeedbackEvents
    {
        /**
         * FEEDBACK and DOWNLOAD are upper-case while most names are lower-case. String comparisons
         * such as the one in isNotDuplicate are case-sensitive, so the case must match exactly.
         */
        String FEEDBACK = "FEEDBACK";
        String FEEDBACK_SHOW = "feedback_show";
        String FEEDBACK_SUBMIT = "feedback_submit";
    }

    public interface DownloadEvents
    {
        public static final String DOWNLOAD = "DOWNLOAD";
        public static final String DOWN_START = "down_start";
        public static final String DOWN_FINISH = "down_finish";
        public static final String DOWN_FAIL = "down_fail";

        public static final String DOWN_PLUGIN_START = "down_plugin_start";
        public static final String DOWN_PLUGIN_FINISH = "down_plugin_finish";
        public static final String DOWN_PLUGIN_FAIL = "down_plugin_fail";

        public static final String DOWN_RCMG_IMG_START = "down_rcmg_img_start";
        public static final String DOWN_RCMG_IMG_FINISH = "down_rcmg_img_finish";
        public static final String DOWN_RCMG_IMG_FAIL = "down_rcmg_img_fail";

        public static final String DOWN_GMS_START = "down_gms_start";
        public static final String DOWN_GMS_FINISH = "down_gms_finish";
        public static final String DOWN_GMS_PAUSE = "down_gms_pause";
        public static final String DOWN_GMS_FAIL = "down_gms_fail";

        public static final String DOWN_APP_START = "down_app_start";
        public static final String DOWN_APP_FINISH = "down_app_finish";
        public static final String DOWN_APP_PAUSE = "down_app_pause";
        public static final String DOWN_APP_FAIL = "down_app_fail";
    }


    public interface ServiceEvents
    {
        String SERVICE_ALIVE_RECORD = "service_alive_record";
    }

    public interface Plugin32Events
    {
        String PLUGIN_32BIT = "32bit_plugin";

        String MAIN_32PLUGIN_INSTALL_DIALOG_SHOW = "main_32plugin_install_dialog_show";
        String MAIN_32PLUGIN_INSTALL_DIALOG_CLOSE = "main_32plugin_install_dialog_close";
        String MAIN_32PLUGIN_INSTALL_DIALOG_CLICK_INSTALL = "main_32plugin_install_dialog_click_install";
    }

    public interface MainAppItemEvents
    {

        String APP_ITEM_MENU = "APP_ITEM_MENU";
        String MAIN_APPITEM_RENAME_CLICK = "main_appitem_rename_click";
        String MAIN_APPITEM_SHORTCUT_CLICK = "main_appitem_shortcut_click";
        String MAIN_APPITEM_DELETE_WARM_SHOW = "main_appitem_delete_warm_show";
        String MAIN_APPITEM_DELETE_WARM_CONFIRM = "main_appitem_delete_warm_confirm";
    }

    public interface SidebarEvents
    {
        String SIDEBAR = "sidebar";

        String SIDEBAR_SHOW = "sidebar_show";
        String SIDEBAR_CLICK_LOGIN = "sidebar_click_login";
        String SIDEBAR_CLICK_USERS = "sidebar_click_users";
        String SIDEBAR_CLICK_FEEDBACK = "sidebar_click_feedback";
        String SIDEBAR_CLICK_PASSWORD = "sidebar_click_password";
        String SIDEBAR_WEB_PRIVACY_POLICY_SHOW = "sidebar_web_privacy_policy_show";
        String SIDEBAR_WEB_TERM_OF_SERVER_SHOW = "sidebar_web_term_of_server_show";

        String SIDEBAR_INVITE_CLICK = "sidebar_invite_click";
        String SIDEBAR_INTEGRAL_CLICK = "sidebar_integral_click";
        String SIDEBAR_HELP_CLICK = "sidebar_help_click";
        String SIDEBAR_EXCHANGE_CLICK = "sidebar_exchange_click";
    }

    public interface VipEvents
    {
        String VIP = "vip";

        String VIP_USERPAGE_SHOW = "vip_userpage_show";
        String VIP_USERPAGE_CLICK_RENEW = "vip_userpage_click_renew";
        String VIP_NEWBUY_SHOW = "vip_newbuy_show";
        String VIP_NEWBUY_CLICK = "vip_newbuy_click";
        String VIP_RENEW_SHOW = "vip_renew_show";
        String VIP_RENEW_CLICK = "vip_renew_click";
        String VIP_NEWBUY_SUC = "vip_newbuy_suc";
        String VIP_NEWBUY_FAIL = "vip_newbuy_fail";
        String VIP_REBUY_SUC = "vip_rebuy_suc";
        String VIP_REBUY_FAIL = "vip_rebuy_fail";
        String VIP_VIDEO_SHOW = "vip_video_show";
        String VIP_VIDEO_CLICK = "vip_video_click";
        String VIP_VIDEO_DIALOG_SHOW = "vip_video_dialog_show";
        String VIP_VIDEO_DIALOG_ON = "vip_video_dialog_on";
        String VIP_VIDEO_DIALOG_OUT = "vip_video_dialog_out";
        String VIP_VIDEO_DIALOG_SUCCESS = "vip_video_dialog_success";
    }

    public interface LoginEvents
    {
        String LOGIN = "login";
        String BUY_VIP = "buy_vip";
        String BUY_ACCOUNT = "buy_account";
        String FROM_SIDEBAR = "from_sidebar";
        String SELECT_LINE = "select_line";

        String LOGIN_SHOW = "login_show";
        String LOGIN_CLICK_GETCODE = "login_click_getcode";
        String LOGIN_CLICK_DENGLU = "login_click_denglu";

        String PAY_SHOW = "pay_show";
        String PAY_CLICK_PAYMENT = "pay_click_payment";
        String LOGIN_RESULT = "login_result";
        String NEWER_LOGIN_SUC = "newer_login_suc";

        String LOGIN_ENTER_INVITE = "login_enter_invite";
        String LOGIN_INVITE_DIALOG_SHOW = "login_invite_dialog_show";
        String LOGIN_INVITE_DIALOG_JUMP = "login_invite_dialog_jump";
        String LOGIN_INVITE_DIALOG_CONFIRM = "login_invite_dialog_confirm";
    }

    public interface BuyAccountEvents
    {
        String BUY_ACCOUNT = "buy_account";

        /**
         * These four sit beside the buy_account_* action names but carry no common prefix.
         */
        String CAN_BUY = "can_buy";
        String NO_STOCK = "no_stock";
        String LOGINED = "logined";
        String NO_LOGIN = "no_login";

        String BUY_ACCOUNT_SHOW = "buy_account_show";
        String BUY_ACCOUNT_CLICK_BUY = "buy_account_click_buy";
        String BUY_ACCOUNT_SUC = "buy_account_suc";
        String BUY_ACCOUNT_FAIL = "buy_account_fail";
    }

    public interface AddAppEvents
    {
        String ADD_APP = "add_app";
        String ADD = "add";

        String PAUSE = "pause";

        String RESUME = "resume";
        String START = "start";

        String ADD_APPLIST_SHOW = "add_applist_show";
        String ADD_APPLIST_CLICK = "add_applist_click";
        String ADD_APPLIST_FOLD = "add_applist_fold";
    }

    public interface AdEvents
    {
        /**
         * Each ad name exists in a _gdt and a _csj variant with the same stages: loading, show,
         * loaded success or failure, click and, for reward video, play complete. Four more names
         * split splash and reward video by the VPN state they name.
         */
        public static final String ADS = "Ads";
        public static final String SPLASH_AD_LOADING_GDT = "splash_ad_loading_gdt";
        public static final String SPLASH_AD_SHOW_GDT = "splash_ad_show_gdt";
        public static final String SPLASH_AD_LOADED_SUC_GDT = "splash_ad_loaded_suc_gdt";
        public static final String SPLASH_AD_LOADED_FAIL_GDT = "splash_ad_loaded_fail_gdt";
        public static final String SPLASH_AD_CLICK_GDT = "splash_ad_click_gdt";
        public static final String REWARDVIDEO_AD_LOADING_GDT = "rewardvideo_ad_loading_gdt";
        public static final String REWARDVIDEO_AD_SHOW_GDT = "rewardvideo_ad_show_gdt";
        public static final String REWARDVIDEO_AD_LOADED_SUC_GDT = "rewardvideo_ad_loaded_suc_gdt";
        public static final String REWARDVIDEO_AD_LOADED_FAIL_GDT = "rewardvideo_ad_loaded_fail_gdt";
        public static final String REWARDVIDEO_AD_CLICK_GDT = "rewardvideo_ad_click_gdt";
        public static final String REWARDVIDEO_AD_PLAY_COMPLETE_GDT = "rewardvideo_ad_play_complete_gdt";

        public static final String SPLASH_AD_LOADING_CSJ = "splash_ad_loading_csj";
        public static final String SPLASH_AD_SHOW_CSJ = "splash_ad_show_csj";
        public static final String SPLASH_AD_LOADED_SUC_CSJ = "splash_ad_loaded_suc_csj";
        public static final String SPLASH_AD_LOADED_FAIL_CSJ = "splash_ad_loaded_fail_csj";
        public static final String SPLASH_AD_CLICK_CSJ = "splash_ad_click_csj";
        public static final String REWARDVIDEO_AD_LOADING_CSJ = "rewardvideo_ad_loading_csj";
        public static final String REWARDVIDEO_AD_SHOW_CSJ = "rewardvideo_ad_show_csj";
        public static final String REWARDVIDEO_AD_LOADED_SUC_CSJ = "rewardvideo_ad_loaded_suc_csj";
        public static final String REWARDVIDEO_AD_LOADED_FAIL_CSJ = "rewardvideo_ad_loaded_fail_csj";
        public static final String REWARDVIDEO_AD_CLICK_CSJ = "rewardvideo_ad_click_csj";
        public static final String REWARDVIDEO_AD_PLAY_COMPLETE_CSJ = "rewardvideo_ad_play_complete_csj";

        public static final String SPLASH_AD_ON_VPN_CONNECT = "splash_ad_on_vpn_connect";
        public static final String SPLASH_AD_ON_VPN_NOT_CONNECT = "splash_ad_on_vpn_not_connect";
        public static final String REWARDVIDEO_AD_ON_VPN_CONNECT = "rewardvideo_ad_on_vpn_connect";
        public static final String REWARDVIDEO_AD_ON_VPN_NOT_CONNECT = "rewardvideo_ad_on_vpn_not_connect";
    }

    public interface InviteEvents
    {
        String INVITE = "invite";
        /**
         * Differs from SidebarEvents.SIDEBAR_INVITE_CLICK, so the two invite clicks stay
         * distinguishable by value.
         */
        String INVITE_CLICK = "invite_click";
    }
}
