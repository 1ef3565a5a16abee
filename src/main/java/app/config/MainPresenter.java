/*
 * Drives the launcher's main screen. It binds views from the activity, routes menu and tab clicks
 * back to the activity by integer tag, and takes the featured recommended app from download
 * through install into the virtual space and on to launch. It also runs the Google package flow in
 * one of two ways: a single zip download under task id 30001, which is unzipped on a background
 * thread and installed file by file, or, when everything is already installed, one update download
 * per outdated package, whose progress is averaged into one bar. Download, install and finish
 * events arrive through the listener interfaces it implements; they update model state, then the
 * recommended item and the current grid page. onCreate must run before initViews, because
 * initViews registers views that onCreate looks up. onDestroy unregisters the listeners and clears
 * activity, which the download callbacks check before touching the UI.
 */
package app.config;

import android.accounts.Account;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppContext;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.ThreadUtils;
import app.log.Logger;
import app.config2.ChannelConfig;
import app.download4.DownloadGroup;
import app.download4.DownloadManager;
import app.download4.DownloadRecord;
import app.zenberia.AppPackageManager;
import app.zenberia.AppSettings;
import app.zenberia.SystemInstalledAppManager;
import app.recommend.GooglePackageDownloader;
import app.recommend.RecommendAppManager;
import app.download.FileDownloaderManager;
import app.account.AccountRequests;
import app.account.PayManager;
import app.account.PayPrefs;
import app.permission.PermissionUtils;
import app.remoteconfig.RemoteConfigApi;
import app.menu.adapter.LauncherPagerAdapter;
import app.animation.ScaleAnimator;
import app.dialog.CommonDialog;
import app.dialog.ConformDialog;
import app.dialog.GoogleAccountDialog;
import app.dialog.LoadingDialog;
import app.dialog.LoginDialog;
import app.dialog.LogoffDialog;
import app.ui.widget.DeepShortcutPopup;
import app.ui.widget.VipManager;
import app.util2.AccelerateManager;
import app.util2.Callback;
import app.util2.FileUtil;
import app.util2.ItemActionHelper;
import app.util2.PermissionHelper;
import app.util2.StringUtils;
import app.util2.ToastUtils;
import app.report2.StatisticsReporter;
import app.plugin.launch.VirtualAppManager;
import app.plugin.callback.VpnConfig;
import app.plugin.callback.VpnGroup;
import app.plugin.callback.VpnManager;
import app.virtual.client.model.account.AccountManagerHelper;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.stub.GoogleLoginAccountActivity;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.talrobex.gallara.MainActivity;
import com.talrobex.gallara.R;
import com.talrobex.gallara.zenberia.model.AppItemModel;
import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;
import com.talrobex.gallara.ui.activity.VipPurchaseActivity;
import com.talrobex.gallara.ui.adapter.AutoViewPager;
import com.talrobex.gallara.ui.custom.AnimFrameLayout;
import com.talrobex.gallara.ui.custom.PageIndicaor;
import com.talrobex.gallara.ui.widget.ItemLoadGoogleRes;
import com.talrobex.gallara.ui.widget.LauncherItemView;
import com.talrobex.gallara.ui.widget.RecommedDownAppItem;
import com.talrobex.gallara.va.VappLoadingActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Presenter for MainActivity with ViewPager, animations and dialog management
 */
public class MainPresenter implements View.OnClickListener, app.download3.DownloadManager.TaskCallback, DownloadManager.DownloadListener, ConformDialog.OkListener, Callback<Long>, FileDownloaderManager.Listener, GooglePackageDownloader.DownloadCallback {
    // Handler message: auto scroll
    public static final int MSG_AUTO_SCROLL = 1;
    // Auto-scroll interval: 2s
    public static final int AUTO_SCROLL_DELAY_MS = 2000;
    // GMS load bar progress
    public int totalCount = 0;
    /**
     * This is the last percentage pushed to the GMS bar. updateDownloadProgress skips setProgress
     * when the new value equals it. checkGmsUpdate resets it to 0, and sets totalCount to the
     * number of outdated packages, at the start of each update run.
     */
    public int lastProgress = 0;

    // Request code: login
    public static final int REQUEST_LOGIN = 1001;

    // Menu item tags
    public static final int TAB_MENU = 0;           // Menu
    /**
     * Each value equals the position at which initViews adds the matching view to tabViews,
     * because every view's tag is its list index. onClick then passes that index to
     * activity.onMenuItemSelected. Reordering either side breaks the mapping.
     */
    public static final int TAB_VIP = 1;            // VIP
    public static final int TAB_ORDER = 2;          // Orders
    public static final int TAB_FEEDBACK = 3;       // Feedback
    public static final int TAB_PRIVACY = 4;        // Privacy
    public static final int TAB_TERMS = 5;          // Terms of use
    public static final int TAB_CHECK_UPDATE = 6;   // Check for update
    public static final int TAB_USER_CENTER = 7;    // User center
    public static final int TAB_LOGOUT = 8;         // Logout
    /**
     * onCreate sets this tag directly on drawerTopView. It lies outside the 0 to 11 list
     * positions, so it never collides with a tab index.
     */
    public static final int TAB_DRAWER_TOP = 99;
    public static final int TAB_BUY_GOOGLE = 9;     // Buy Google account
    public static final int TAB_NEW_USER = 10;      // New user
    public static final int TAB_BOTTOM_GP = 11;     // Bottom Google account bar

    // Launcher pages
    public AutoViewPager viewPager;
    // Page indicator
    public PageIndicaor pageIndicator;
    // Main loading
    public ImageView loadingView;
    // Recommended app view
    public RecommedDownAppItem recommendAppItem;
    /**
     * The featured app bound to recommendAppItem. onCreate reads it from RecommendAppManager, and
     * the home recommend callback replaces it. refreshAppItem compares models with it by identity,
     * so only this exact object rebinds the featured view.
     */
    public NewAppAddItemModel appModel;
    // Google install button
    public ItemLoadGoogleRes loadGmsItem;
    // Google account display
    public TextView googleAddressText;
    // User info views
    public ImageView avatarView;
    public TextView phoneText;
    public ImageView vipFlagView;
    // Drawer header
    public RelativeLayout drawerTopView;
    // New user tab
    public TextView newUserText;
    // Logout
    public TextView logoutText;
    // User center entry
    public ImageView userCenterView;
    // Bottom bar
    public View bottomLayout;
    // Bottom Google account bar
    public View bottomGpLayout;

    /**
     * Click targets indexed by TAB_ value. Entries 8, 10 and 11 reuse fields that onCreate has
     * already looked up rather than calling findViewById again.
     */
    public List<View> tabViews = new ArrayList<>();

    // Animation page wrapper
    public AnimFrameLayout frameRoot;
    // Main layout
    public View mainLayout;
    // Activity
    public MainActivity activity;
    // Dialogs
    public LoadingDialog loadingDialog;
    public GoogleAccountDialog accountDialog;
    public DeepShortcutPopup popupWindow;
    /**
     * Created in onCreate; onDestroy removes its pending MSG_AUTO_SCROLL messages and then clears
     * it.
     */
    public MainPresenter.MainHandler handler;
    public LoginDialog loginDialog;
    public LogoffDialog logoutDialog;

    /**
     * Holds the presenter through a WeakReference, so a queued message does not keep the presenter
     * reachable.
     */
    public static class MainHandler extends Handler {
        public WeakReference<MainPresenter> presenter;
        public MainHandler(MainPresenter presenter) {
            this.presenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns early once the presenter has been collected. Past this check no message
            // code, MSG_AUTO_SCROLL included, performs any action.
            if (null == presenter || null == presenter.get()) {
                return;
            }
            switch(msg.what) {
                case MSG_AUTO_SCROLL:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only stores the activity. Views, the handler and all listener registrations are set up later
     * by onCreate and initViews.
     */
    public MainPresenter(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The dialog is created on first use and reused afterwards. An already showing dialog returns
     * early, so repeated calls never show it twice, and adjustGravity runs only right after a real
     * show.
     */
    private void showLoadingDialog() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(activity);
        }
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
        loadingDialog.adjustGravity();
    }

    /**
     * Google packages that still need an update. checkGmsUpdate replaces the list. onFinish
     * removes a package once its install reports either outcome. onProgress and
     * updateDownloadProgress read it to tell update tasks apart from other tasks.
     */
    public List<String> pendingPackages = new ArrayList<>();

    /**
     * Starts one download per outdated package, passing this presenter as the callback so onStart,
     * onProgress, onFinish and onError receive each task id. A null or empty list goes straight to
     * the done UI, and low storage shows the memory dialog without starting anything.
     */
    private void checkGmsUpdate() {
        // Find google packages that need an update
        pendingPackages = GooglePackageDownloader.getInstance().findOutdatedPackages();
        if (null == pendingPackages || pendingPackages.isEmpty()) {
            Logger.info("DownloadMgr", "不需要更新google套件");
            showDownloadDoneUi();
            return;
        }
        Logger.info("DownloadMgr", "需要更新部分GMS Google套件包");
        // This check runs before totalCount and lastProgress are touched, so a failure leaves the
        // values from any earlier run in place.
        if (!ItemActionHelper.hasEnoughStorage(170L)) {
            final String message = activity.getString(R.string.gms_memory_not_enough);
            ItemActionHelper.createMemoryDialog(activity, message).show();
            return;
        }
        // totalCount counts every pending package, including one skipped below for a missing task
        // id or url. updateDownloadProgress divides by this value.
        totalCount = pendingPackages.size();
        lastProgress = 0;
        int count = totalCount;
        for (int it = 0; it < count; ++it) {
            final String pkg = pendingPackages.get(it);
            final String taskId = GooglePackageDownloader.getInstance().getTaskIdForPackage(pkg);
            final String cloudUrl = AppSettings.getGmsPkgUrl(pkg);
            if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(cloudUrl)) {
                Logger.error("DownloadMgr", "更新" + pkg + " url is null");
            } else {
                Logger.info("DownloadMgr", "准备去下载：" + pkg);
                // Each start is posted with a 50 ms delay. The lambda captures the per-iteration
                // final pkg, taskId and cloudUrl, so each posted task downloads its own package.
                ThreadUtils.runDelayed(() ->
                {
                    GooglePackageDownloader.getInstance().startDownload(taskId, cloudUrl, AppSettings.getGmsPkgVer(pkg), MainPresenter.this);
                }, 50L);
            }
        }
    }

    /**
     * Countdown of required packages left to install from the unzipped zip. installDownloadedApks
     * sets it to the size of requiredPackages. Each successful install decrements it, and reaching
     * zero sets the downloader status to 5.
     */
    public int downloadedCount;

    public void resetPageIndicator() {
        this.pageIndicator.reset();
    }

    /**
     * Switches the GMS item to its account display, then reloads the account dialog and the bottom
     * bars through refreshDialogs.
     */
    private void showDownloadDoneUi() {
        Logger.info("DownloadMgr", "设置下载完成UI:" + activity);
        loadGmsItem.showGoogleAccount();
        refreshDialogs();
    }

    // Resume the google package download if it is waiting
    public void startDownloadIfNeeded() {
        // Once the packages are ready to install there is nothing to resume.
        if (GooglePackageDownloader.getInstance().isReadyToInstall()) {
            return;
        }
        // Only a download in the waiting state is restarted. It uses downloadUrl, which
        // startGmsDownload or the global config callback in onCreate must have set beforehand.
        if (GooglePackageDownloader.getInstance().isWaiting()) {
            GooglePackageDownloader.getInstance().downloadGooglePackage(downloadUrl, MainPresenter.this);
        }
    }

    /**
     * Runs startRecommendApp at once when storage permission is granted. Otherwise it asks the
     * activity's permissionHelper to request the permission with PermissionHelper.REQUEST_CODE,
     * and this method does not retry by itself.
     */
    private void checkPermissionAndStart() {
        // First check permission, then start installing
        MainActivity mainActivity = activity;
        if (PermissionUtils.hasPermissions(PermissionHelper.PERMISSIONS_STORAGE)) {
            startRecommendApp();
        } else {
            mainActivity.permissionHelper.requestPermissions(mainActivity, PermissionHelper.PERMISSIONS_STORAGE, PermissionHelper.REQUEST_CODE);
        }
    }

    /**
     * Acts on a tap of the featured item's action button. It either copies an app already
     * installed on the device into the virtual space, or picks an action from
     * ItemActionHelper.getItemAction and pauses, launches, installs or downloads accordingly. A
     * null appModel or no network stops it before any state changes.
     */
    private void startRecommendApp() {
        if (appModel == null) {
            return;
        }
        if (!ItemActionHelper.isNetworkAvailable(activity)) {
            ItemActionHelper.createNetworkDialog(activity).show();
            return;
        }
        int action_id = 0;
        // The else branch is taken only when the package is installed on the device but not in
        // VirtualCore. Every other combination asks ItemActionHelper for the action.
        if (!(AppUtils.isPackageInstalled(appModel.packageName) && !VirtualCore.get().isAppInstalled(appModel.packageName))) {
            action_id = ItemActionHelper.getItemAction(appModel);
        } else {
            // A tap during the forced install is ignored, because the state is set to INSTALLING
            // below before the install starts.
            if (appModel.state == NewAppAddItemModel.State.INSTALLING) {
                return;
            }
            final AppItemModel installedApp = SystemInstalledAppManager.getInstance().getApp(appModel.packageName);
            // A newer recommended version still goes through the normal action. For example,
            // version 12 against an installed 10 downloads instead of copying. The same happens
            // when SystemInstalledAppManager does not know the app.
            if (appModel.version > AppUtils.getInstalledVersionCode(activity, appModel.packageName) || installedApp == null) {
                action_id = ItemActionHelper.getItemAction(appModel);
            } else {
                StatisticsReporter.getInstance().sendStatisticWithExtra("main", "main_rcm_app_click", "add", false);
                appModel.state = NewAppAddItemModel.State.INSTALLING;
                recommendAppItem.bindModel(appModel);
                // Installs from the device copy's source directory. The state goes to INSTALLED or
                // INSTALLED_FAILED on the callback, and success also registers the app with
                // AppPackageManager.
                VirtualAppManager.getInstance().installAppForced(installedApp.getSourceDir(), true, new VirtualAppManager.InstallCallback() {
                    @Override
                    public void onFailure() {
                        Logger.info("DownloadMgr", "安装" + installedApp.appName + "失败");
                        appModel.state = NewAppAddItemModel.State.INSTALLED_FAILED;
                        recommendAppItem.bindModel(appModel);
                    }

                    @Override
                    public void onSuccess() {
                        Logger.info("DownloadMgr", "安装" + installedApp.appName + "成功");
                        appModel.state = NewAppAddItemModel.State.INSTALLED;
                        recommendAppItem.bindModel(appModel);
                        final AppItemModel model = new AppItemModel(appModel.packageName, true, 0);
                        AppPackageManager.getInstance().addApp(model);
                    }
                });
                return;
            }
        }
        // ADD and RESUME fall through to the download at the end of the method. Every other action
        // is handled inside this block and returns.
        if (action_id != ItemActionHelper.ACTION_ADD && action_id != ItemActionHelper.ACTION_RESUME) {
            if (action_id == ItemActionHelper.ACTION_PAUSE) {
                StatisticsReporter.getInstance().sendStatisticWithExtra("main", "main_rcm_app_click", "pause", false);
                DownloadGroup group = DownloadManager.getInstance().getGroup(appModel.packageName);
                DownloadManager.getInstance().getService().pauseGroup(group);
                Log.d("FileDownloaderManager", "PAUSE");
            } else if (action_id == ItemActionHelper.ACTION_START) {
                StatisticsReporter.getInstance().sendStatisticWithExtra("main", "main_rcm_app_click", "start", false);
                // START has an effect only when the package is installed in VirtualCore.
                if (VirtualCore.get().isAppInstalled(appModel.packageName)) {
                    // Check resource validity
                    if (appModel != null && !ItemActionHelper.isResourceValid(appModel)) {
                        Logger.info("FileDownloaderManager", "resource is removed, download again");
                        RecommendAppManager.getInstance().startDownload(appModel, new Callback<Long>() {
                            @Override
                            public void call(Long aLong) {
                                final String message = activity.getString(R.string.label_memory_not_enough, String.valueOf(aLong.longValue()));
                                ItemActionHelper.createMemoryDialog(activity, message).show();
                            }
                        }, activity);
                        return;
                    }
                    // A negative result from canAccelerate goes to onLaunchResult, which shows the
                    // matching dialog. Zero or more opens VappLoadingActivity directly.
                    final int result = AccelerateManager.getInstance().canAccelerate(appModel.packageName, this, activity);
                    if (result < 0) {
                        onLaunchResult(appModel.packageName, result);
                    } else {
                        VappLoadingActivity.start(0, appModel.packageName);
                    }
                }
            } else if (ItemActionHelper.ACTION_INSTALL == action_id) {
                StatisticsReporter.getInstance().sendStatisticWithExtra("main", "main_rcm_app_click", "add", false);
                // Downloaded, install the apk
                DownloadManager manager = DownloadManager.getInstance();
                // The record is looked up by package name and URL-encoded download url. With no
                // record, nothing happens.
                DownloadRecord record = manager.getRecord(appModel.packageName, StringUtils.urlEncode(appModel.downloadUrl));
                if (record != null) {
                    List<NewAppAddItemModel> models = new ArrayList<>();
                    models.add(appModel);
                    installApps(record.targetFilePath, models);
                }
            }
            return;
        }
        if (action_id == ItemActionHelper.ACTION_ADD) {
            StatisticsReporter.getInstance().sendStatisticWithExtra("main", "main_rcm_app_click", "add", false);
        } else {
            StatisticsReporter.getInstance().sendStatisticWithExtra("main", "main_rcm_app_click", "resume", false);
        }
        Log.d("FileDownloaderManager", "resume");
        // Passes this presenter as the Callback<Long>, so low storage during the download reaches
        // call() and shows the memory dialog.
        RecommendAppManager.getInstance().startDownload(appModel, this, activity);
    }

    /**
     * Every view's tag becomes its list index, so the order of the adds must match the TAB_
     * constants; for example, logoutText at index 8 equals TAB_LOGOUT. logoutText, newUserText and
     * bottomGpLayout are read from fields, so onCreate must run first, or those entries are null
     * when setOnClickListener is called on them.
     */
    public void initViews() {
        pageIndicator = activity.findViewById(R.id.indicator);
        viewPager = activity.findViewById(R.id.view_pager);
        mainLayout = activity.findViewById(R.id.rl_main);
        //Initialize menu tabs
        tabViews.add(activity.findViewById(R.id.iv_menu));
        tabViews.add(activity.findViewById(R.id.iv_vip));
        tabViews.add(activity.findViewById(R.id.rl_order));
        tabViews.add(activity.findViewById(R.id.rl_feedback));
        tabViews.add(activity.findViewById(R.id.rl_ysxy));
        tabViews.add(activity.findViewById(R.id.rl_fwtk));
        tabViews.add(activity.findViewById(R.id.check_update));
        tabViews.add(activity.findViewById(R.id.user_center));
        tabViews.add(logoutText);
        tabViews.add(activity.findViewById(R.id.buy_google_account));
        tabViews.add(newUserText);
        tabViews.add(bottomGpLayout);
        for (int it = 0; it < tabViews.size(); ++it) {
            tabViews.get(it).setOnClickListener(this);
            tabViews.get(it).setTag(Integer.valueOf(it));
        }
    }

    /**
     * Looks up the views, binds the featured app, wires the GMS item's click flow, and registers
     * this presenter with DownloadManager, FileDownloaderManager and the GooglePackageDownloader
     * finish callback. It also fetches the recommend configs when they are not cached yet.
     */
    public void onCreate(Bundle savedInstanceState) {
        //Initialize views
        frameRoot = activity.findViewById(R.id.frame_root);
        loadingView = activity.findViewById(R.id.iv_loading);
        googleAddressText = activity.findViewById(R.id.google_address);
        newUserText = activity.findViewById(R.id.tv_new_user);
        avatarView = activity.findViewById(R.id.iv_avatar);
        phoneText = activity.findViewById(R.id.tv_phone);
        bottomLayout = activity.findViewById(R.id.rl_bottom);
        bottomGpLayout = activity.findViewById(R.id.rl_bottom_gp);
        vipFlagView = activity.findViewById(R.id.iv_vip_flag);
        drawerTopView = activity.findViewById(R.id.drawer_top_view);
        loadGmsItem = activity.findViewById(R.id.item_load_gms);
        logoutText = activity.findViewById(R.id.logout);
        userCenterView = activity.findViewById(R.id.user_center);
        // Initialize recommended app item
        recommendAppItem = activity.findViewById(R.id.recommend_app);
        recommendAppItem.clearBackground();
        appModel = RecommendAppManager.getInstance().getFeaturedApp();
        if (appModel != null) {
            // Binding happens only when a featured app exists. The action listener below is
            // attached either way, and startRecommendApp ignores taps while appModel is null.
            recommendAppItem.bindModel(appModel);
        }
        recommendAppItem.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermissionAndStart();
            }
        });
        // INVISIBLE keeps the item's layout space when the featured app cannot be downloaded.
        if (RecommendAppManager.getInstance().canDownloadFeatured()) {
            recommendAppItem.setVisibility(View.VISIBLE);
        } else {
            recommendAppItem.setVisibility(View.INVISIBLE);
        }
        // Set listeners
        drawerTopView.setOnClickListener(this);
        drawerTopView.setTag( Integer.valueOf(TAB_DRAWER_TOP));
        // When the packages are ready, a tap opens the Google account flow. Otherwise it tries to
        // start the Google package download, but only after checking the network, the zip url and
        // the downloader status.
        loadGmsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GooglePackageDownloader.getInstance().isReadyToInstall()) {
                    StatisticsReporter.getInstance().sendStatistic("main", "main_bottom_click_gg_account", false);
                    // The presenter is passed as the OkListener, so confirming the dialog
                    // AccelerateManager may show lands in onOk.
                    if (!AccelerateManager.getInstance().checkGoogleLogin(MainPresenter.this, activity)) {
                        return;
                    }
                    showAccountPicker();
                } else {
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils.showToast(AppContext.getContext().getString(R.string.message_network_is_not_ready));
                        return;
                    }
                    // With no zip url cached, the tap only fetches the global config and shows a
                    // loading toast. The callback stores the url in downloadUrl, and the user must
                    // tap again to start the download.
                    if (TextUtils.isEmpty(AppSettings.getSerPkgZipUrl())) {
                        RemoteConfigApi.fetchGlobalConfig(new app.util.Callback<JSONObject, Void>() {
                            @Override
                            public Void apply(JSONObject jsonObject) {
                                if (activity != null) {
                                    downloadUrl = AppSettings.getSerPkgZipUrl();
                                }
                                return null;
                            }
                        });
                        ToastUtils.showToast(AppContext.getContext().getString(R.string.loadding));
                        return;
                    }
                    // Status 4 is set by onFinish before unzipping, and status 5 once every
                    // required package has installed.
                    if (GooglePackageDownloader.getInstance().getCurrentStatus() == 4
                            || GooglePackageDownloader.getInstance().getCurrentStatus() == 5) {
                        // Installing or installed -> ignore
                        return;
                    }
                    // The VPN notice dialog is shown and the download is started in the same tap.
                    // The item then shows paused until onStart switches it to downloading.
                    AccelerateManager.getInstance().showDialogWithMessage(new ConformDialog.OkListener() {
                        @Override
                        public void onOk() {
                            AccelerateManager.getInstance().dismissDialog();
                        }
                    }, activity, activity.getString(R.string.toast_add_gms_need_disconnect_vpn));
                    GooglePackageDownloader.getInstance().startGoogleDownload(MainPresenter.this);
                    loadGmsItem.showPaused();
                }
            }
        });
        // Runs before the handler is created; it needs only the views looked up above.
        updateUserInfoUi();
        handler = new MainPresenter.MainHandler(this);
        // Title background image
        if (RecommendAppManager.getInstance().isBannerReady()) {
            // The title background is replaced only when the banner is ready and its bitmap loads.
            // Otherwise the layout's own image stays.
            Bitmap bitmap = RecommendAppManager.loadIconBitmap(RecommendAppManager.mainBgAdPos);
            if (bitmap != null) {
                ((ImageView)activity.findViewById(R.id.iv_title_bg)).setImageBitmap(bitmap);
            }
        }

        // Register listeners
        DownloadManager.getInstance().addListener(this);
        // onDestroy makes the matching removeListener calls and clears the finish callback that is
        // set at the end of this method.
        FileDownloaderManager.getInstance().addListener(this);
        // If the home recommend config is not cached, fetch it
        if (TextUtils.isEmpty(AppSettings.getMainRecMainConfig())) {
            // Runs only when the home recommend config is not cached. The callback reloads
            // RecommendAppManager and then rebinds the featured item with the new model.
            RemoteConfigApi.fetchHomePageRecommend(new app.util.Callback<JSONObject, Void>() {
                @Override
                public Void apply(JSONObject jsonObject) {
                    // Parse config
                    RecommendAppManager.getInstance().load();
                    // Update UI
                    appModel = RecommendAppManager.getInstance().getFeaturedApp();
                    if (appModel != null) {
                        // On the boost channel appModel is still replaced, but the item keeps the
                        // visibility and binding it had before.
                        if (ChannelConfig.isBoostChannel()) {
                            return null;
                        }
                        recommendAppItem.setVisibility(View.VISIBLE);
                        recommendAppItem.bindModel(appModel);
                    }
                    return null;
                }
            });
        }

        // The app recommend list is fetched separately, and only reloaded into
        // RecommendAppManager; no view is updated here.
        if (TextUtils.isEmpty(AppSettings.getRecommendAppList())) {
            RemoteConfigApi.fetchAppRecommend( new app.util.Callback<JSONObject, Void>() {
                @Override
                public Void apply(JSONObject jsonObject) {
                    // Parse config
                    RecommendAppManager.getInstance().load();
                    return null;
                }
            });
        }
        GooglePackageDownloader.getInstance().setFinishCallback(this);
    }

    /**
     * Undoes the registrations from onCreate, then clears activity so the download callbacks
     * return early. Pending messages are removed before handler is cleared, because the call needs
     * the handler instance.
     */
    public void onDestroy() {
        // Remove listener
        DownloadManager.getInstance().removeListener(this);
        FileDownloaderManager.getInstance().removeListener(this);
        GooglePackageDownloader.getInstance().setFinishCallback(null);
        activity = null;
        handler.removeMessages(MSG_AUTO_SCROLL);
        handler = null;
    }

    @Override
    public void call(Long availableSize) {
        final String message = activity.getString(R.string.label_memory_not_enough, String.valueOf(availableSize.longValue()));
        ItemActionHelper.createMemoryDialog(activity, message).show();
    }

    @Override
    public void onOk() {
        startDownloadIfNeeded();
        AccelerateManager.getInstance().dismissDialog();
    }

    /**
     * Closes the loading dialogs, reloads account data and the bottom bars, and redraws user info
     * from cached state. It then asks the server for fresh user info, and the reply redraws the
     * user info again and the grid.
     */
    public void refresh() {
        // Dismiss dialogs
        dismissDialogs();
        // Refresh dialog data
        refreshDialogs();
        // Refresh user info
        updateUserInfoUi();
        // Refresh user info from the server
        AccountRequests.refreshUserInfo(new app.util.Callback<JSONObject, Void>() {
            @Override
            public Void apply(JSONObject jsonObject) {
                updateUserInfoUi();
                // The server reply may arrive after onDestroy has cleared activity, so both the
                // activity and its gridAdapter are checked.
                if (activity !=null && activity.gridAdapter != null) {
                    activity.gridAdapter.notifyDataSetChanged();
                }
                return null;
            }
        });
        // Also resumes a Google package download left in the waiting state.
        startDownloadIfNeeded();
    }

    public void dismissPopup() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Only the featured model is reset. An empty name, or a package other than the featured one,
     * changes nothing.
     */
    public void resetAppState(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (appModel != null && packageName.equals(appModel.packageName)) {
            appModel.state = NewAppAddItemModel.State.NORMAL;
            recommendAppItem.bindModel(appModel);
        }
    }

    /**
     * Chooses the avatar, phone text, VIP flag, user center entry and logout entry from the login
     * and VIP state in PayManager, then lets the activity update its logoff entry.
     */
    public void updateUserInfoUi() {
        // A server reply may come in after onDestroy has cleared the activity.
        if (activity == null) {
            return;
        }
        if (PayManager.getInstance().isLoggedIn()) {
            avatarView.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.default_avatar_h));
            // Display phone number
            final String phone = PayPrefs.getUserPhone();
            // Only an 11-character number is masked, keeping the first 3 and last 4 characters;
            // for example 12345678901 becomes 123****8901. Any other length leaves the previous
            // text in place.
            if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                phoneText.setText(phone.substring(0, 3) + "****" + phone.substring(7));
            }
            // VIP display
            if (PayManager.getInstance().isVip()) {
                // The VIP flag and the user center entry always share one visibility.
                vipFlagView.setVisibility(View.VISIBLE);
                userCenterView.setVisibility(View.VISIBLE);
            } else {
                vipFlagView.setVisibility(View.GONE);
                userCenterView.setVisibility(View.GONE);
            }
            logoutText.setVisibility(View.VISIBLE);
        } else {
            // Not logged in
            avatarView.setImageDrawable(AppContext.getContext().getResources().getDrawable(R.drawable.default_avatar_n));
            vipFlagView.setVisibility(View.GONE);
            phoneText.setText(activity.getResources().getString(R.string.login_phone));
            logoutText.setVisibility(View.GONE);
            userCenterView.setVisibility(View.GONE);
        }
        activity.updateLogoffVisibility();
    }

    @Override
    public void onClick(View v) {
        if (null == v.getTag()) {
            return;
        }
        if (!(v.getTag() instanceof Integer)) {
            return;
        }
        final int tabValue = ((Integer) v.getTag()).intValue();
        activity.onMenuItemSelected(tabValue);
    }

    /**
     * With no Google account in the virtual space, it shows the loading dialog and starts the
     * Google login activity with REQUEST_LOGIN. Otherwise it shows the account dialog, reused
     * across calls.
     */
    public void showAccountPicker() {
        Account[] accounts = AccountManagerHelper.getInstance().getAccounts(0, "com.google");
        if (accounts.length <= 0) {
            // No google account yet: open the google login
            showLoadingDialog();
            final Intent intent = new Intent(activity, GoogleLoginAccountActivity.class);
            activity.startActivityForResult(intent, REQUEST_LOGIN);
            return;
        }
        if (null == accountDialog) {
            accountDialog = new GoogleAccountDialog(activity);
        }
        if (accountDialog.isShowing()) {
            return;
        }
        // The dismiss listener is set again on every show. Closing the dialog redraws the bottom
        // account bar.
        accountDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refreshGoogleAccountUi();
            }
        });
        accountDialog.show();
        // refreshDialogs runs after show, so the dialog loads the current accounts while visible.
        refreshDialogs();
    }

    /**
     * Only the confirm dialog inside the account dialog is closed; the account dialog itself
     * stays.
     */
    public void dismissAccountDialog() {
        if (accountDialog != null) {
            accountDialog.dismissConfirmDialog();
        }
    }

    /**
     * Does nothing when no user is logged in. The dialog and its two listeners are built once and
     * reused on later calls.
     */
    public void showLogoutDialog() {
        if (!PayManager.getInstance().isLoggedIn()) {
            return;
        }
        if (null == logoutDialog) {
            logoutDialog = new LogoffDialog(activity);
            logoutDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logoutDialog.dismiss();
                }
            });
            logoutDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logoutDialog.dismiss();
                    // The dialog is dismissed before the network check, so a failed check leaves
                    // only the toast.
                    if (!NetworkUtils.isConnected()) {
                        ToastUtils.showToast(R.string.network_send_error);
                        return;
                    }
                    PayManager.getInstance().cancelAccount(new app.util.Callback<Void, Void>() {
                        @Override
                        public Void apply(Void aVoid) {
                            // The UI update is posted to the main thread, so it runs there
                            // whatever thread delivers the cancel callback.
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUserInfoUi();
                                }
                            });
                            return null;
                        }
                    });
                }
            });
        }
        if (logoutDialog.isShowing()) {
            return;
        }
        logoutDialog.show();
    }

    /**
     * Does nothing when a user is already logged in. The activity is the login callback, so a
     * login result is handled there and not here.
     */
    public void showLoginDialog() {
        if (PayManager.getInstance().isLoggedIn()) {
            return;
        }
        if (null == loginDialog) {
            loginDialog = new LoginDialog(activity);
            loginDialog.setLoginCallback(activity);
        }
        if (loginDialog.isShowing()) {
            return;
        }
        loginDialog.show();
    }

    /**
     * The account entry is shown only when at least one Google account exists and the packages are
     * ready to install. For example, one account with packages not ready still shows the default
     * bottom bar.
     */
    public void refreshGoogleAccountUi() {
        AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance();
        Account[] accounts = accountManagerHelper.getAccounts(0, "com.google");
        boolean canShowEntry = accounts != null && accounts.length > 0;
        canShowEntry &= GooglePackageDownloader.getInstance().isReadyToInstall();
        // Update account display
        if (canShowEntry && accounts[0] != null) {
            // Only the first account's name is displayed, whatever the number of accounts.
            googleAddressText.setText(accounts[0].name);
        }
        if (canShowEntry) {
            StatisticsReporter.getInstance().sendStatistic("main", "main_bottom_user_show", false);
        }
        // Modify view visibility
        bottomLayout.setVisibility(canShowEntry ? View.INVISIBLE : View.VISIBLE);
        // When the other bar is shown, bottomLayout becomes INVISIBLE and keeps its space, while
        // bottomGpLayout becomes GONE. Exactly one of the two is ever visible.
        bottomGpLayout.setVisibility(canShowEntry ? View.VISIBLE : View.GONE);
    }

    /**
     * The account dialog reloads its accounts only if it has been created. The bottom bars are
     * redrawn in every case.
     */
    public void refreshDialogs() {
        if (null != accountDialog) {
            // Refresh accounts
            accountDialog.loadAccounts();
        }
        refreshGoogleAccountUi();
    }

    /**
     * Closes the presenter's own loading dialog and the loading dialog inside the account dialog.
     * The account dialog itself stays open.
     */
    public void dismissDialogs() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (null != accountDialog) {
            accountDialog.dismissLoadingDialog();
        }
    }

    /**
     * When the zip's packages are all installed, only per-package updates are checked. Otherwise
     * the zip url is read again from AppSettings into downloadUrl before downloading.
     */
    public void startGmsDownload() {
        if (GooglePackageDownloader.getInstance().areAllInstalled()) {
            Logger.info("DownloadMgr", "无需下载google Zip套件 检查其他google套件是否需要更新");
            checkGmsUpdate();
        } else {
            downloadUrl = AppSettings.getSerPkgZipUrl();
            // No network or no url shows the item as paused without downloading. downloadUrl keeps
            // the value just read either way.
            if (!NetworkUtils.isConnected() || TextUtils.isEmpty(downloadUrl)) {
                loadGmsItem.showPaused();
                return;
            }
            // The zip needs MEMORY_ZIP_MB of free storage; without it the memory dialog is shown
            // and no download starts.
            if (!ItemActionHelper.hasEnoughStorage(MEMORY_ZIP_MB)) {
                final String message = activity.getString(R.string.gms_memory_not_enough);
                ItemActionHelper.createMemoryDialog(activity, message).show();
                return;
            }
            Logger.info("DownloadMgr", "开始下载Zip套件, 下载url=" + downloadUrl);
            GooglePackageDownloader.getInstance().downloadGooglePackage(downloadUrl, this);
        }
    }

    @Override
    public void onError(final String id) {
        if (activity == null) {
            Logger.info("DownloadMgr", "activity is null");
            return;
        }
        if (GooglePackageDownloader.getInstance().taskIds.contains(id)) {
            Logger.error("DownloadMgr", "开始下载google套件出错 id=" + id);
            // The failure statistic is sent only while the downloader status is -1.
            if (GooglePackageDownloader.getInstance().getCurrentStatus() == -1) {
                StatisticsReporter.getInstance().sendStatistic("DOWNLOAD", "down_gms_fail", false);
            }
            loadGmsItem.showPaused();
            if (TextUtils.equals(id, "30001")) {
                return;
            }
            GooglePackageDownloader.getInstance().restartTasks(this);
            return;
        }
        Logger.error("DownloadMgr", "下载" + GooglePackageDownloader.getInstance().getPackageForTaskId(id) + "出错");
    }

    @Override
    public void onStart(final String id) {
        Logger.info("DownloadMgr", "===开始下载google套件包");
        if (activity == null) {
            Logger.info("DownloadMgr", "activity is null");
            return;
        }
        VpnManager.getInstance().stopAcceleration();

        activity.updateConnectUi(null);
        if (GooglePackageDownloader.getInstance().taskIds.contains(id)) {
            loadGmsItem.showDownloading();
            StatisticsReporter.getInstance().sendStatistic("DOWNLOAD", "down_gms_start", false);
        }
    }

    @Override
    public void onProgress(final String id, final String progress) {
        if (activity == null) {
            Logger.info("DownloadMgr", "activity is null");
            return;
        }
        if (TextUtils.equals(id, "30001")) {
            Logger.info("DownloadMgr", "开始下载google套件进度：" + progress);
            loadGmsItem.setProgress(Integer.valueOf(progress));
            return;
        }
        // Progress from update tasks is stored per package in taskStatus and then averaged. Tasks
        // whose package is not pending are ignored.
        if (pendingPackages != null) {
            String pkg = GooglePackageDownloader.getInstance().getPackageForTaskId(id);
            if (pendingPackages.contains(pkg)) {
                GooglePackageDownloader.getInstance().taskStatus.put(pkg, Integer.valueOf(progress));
                updateDownloadProgress();
            }
        }
    }

    /**
     * Averages the update downloads into one percentage. Each finished package, already removed
     * from pendingPackages, counts as 100. For example, totalCount 4 with 3 pending at 50, 20 and
     * no value yet gives (70 + 1*100) / 4 = 42. It relies on checkGmsUpdate having set totalCount
     * above zero. It is synchronized so progress from different tasks is summed one call at a
     * time.
     */
    private synchronized void updateDownloadProgress() {
        int sum = 0;
        int pendingCount = pendingPackages.size();
        for (String p : pendingPackages) {
            Integer status = GooglePackageDownloader.getInstance().taskStatus.get(p);
            if (status == null) {
                continue;
            }
            sum += status.intValue();
        }
        // Overall progress = (sum + finished task progress) / total tasks
        int progress = (sum + (totalCount-pendingCount)*100)/totalCount;
        if (lastProgress == progress) {
            return;
        }
        lastProgress = progress;
        Logger.info("DownloadMgr", "开始下载google包更新进度：" + progress);
        loadGmsItem.setProgress(progress);
    }

    public void setPagerVisibility(int visibility) {
        viewPager.setVisibility(visibility);
    }

    /**
     * The indicator is bound to the pager after the adapter is set, and runs in loop mode with
     * ScaleAnimator.
     */
    public void setBannerAdapter( LauncherPagerAdapter adapter) {
        this.viewPager.setAdapter(adapter);
        this.pageIndicator.setLoop(true).setIndicatorAnimator(ScaleAnimator.class).setViewPager(this.viewPager);
    }

    public int getCurrentPageIndex() {
        return this.viewPager.getCurrentItem();
    }

    @Override
    public void onFinish(final String id, final String string, final boolean success) {
        if (activity == null) {
            Logger.info("DownloadMgr", "activity is null");
            return;
        }
        if (TextUtils.equals(id, "30001")) {
            loadGmsItem.setProgress(100);
            StatisticsReporter.getInstance().sendStatistic("DOWNLOAD", "down_gms_finish", false);
            // Google package download complete, update status
            int status = GooglePackageDownloader.getInstance().getCurrentStatus();
            Logger.info("DownloadMgr", "下载google套件完成 status=" + status);
            // Status 4 is set before unzipping starts, so a second finish event for the zip during
            // that time returns here.
            if (status == 4) {
                Logger.info("DownloadMgr", "正在安装google套件.....return");
                return;
            }
            // Status 4 is set first on the background thread, then the zip is unzipped into its
            // own directory.
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Installing
                    GooglePackageDownloader.getInstance().setTaskStatus(4);
                    File zip = new File(string);
                    // Unzip files
                    boolean ret = FileUtil.unzipFile(zip, zip.getParentFile());
                    Logger.info("DownloadMgr", "解压google套件ret=" + ret);
                    // A failed unzip deletes the zip and returns without installing anything.
                    if (!ret) {
                        Logger.error("DownloadMgr", "解压失败，删除压缩包");
                        FileUtil.deleteFile(zip);
                        return;
                    }
                    // Installation starts on the main thread once unzipping succeeded.
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            installDownloadedApks(zip);
                        }
                    });
                }
            });
            return;
        } else if (!pendingPackages.isEmpty()) {
            final String packageName = GooglePackageDownloader.getInstance().getPackageForTaskId(id);
            if (pendingPackages.contains(packageName)) {
                Logger.info("DownloadMgr", "下载" + packageName + "更新完成");
                VirtualAppManager.getInstance().installApp(string, true, new VirtualAppManager.InstallCallback() {
                    @Override
                    public void onFailure() {
                        Logger.info("DownloadMgr", "安装更新：" + packageName + "失败");
                        // A failed update is still removed from pendingPackages, so the run ends,
                        // with the downloader reset, once every package has reported either
                        // outcome.
                        pendingPackages.remove(packageName);
                        if (pendingPackages.isEmpty()) {
                            GooglePackageDownloader.getInstance().onReset();
                            Logger.info("DownloadMgr", "下载所有google更新完成");
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Logger.info("DownloadMgr", "更新安装：" + packageName + "成功");
                        // Delete installation package
                        FileUtil.deleteFile(new File(string));
                        Logger.info("DownloadMgr", "删除更新安装包：" + packageName + " count=" + downloadedCount);
                        pendingPackages.remove(packageName);
                        if (pendingPackages.isEmpty()) {
                            GooglePackageDownloader.getInstance().onReset();
                            Logger.info("DownloadMgr", "下载所有google更新完成");
                        }
                    }
                });
            }
        }
    }

    /**
     * Installs every apk in the Google download directory whose file name, minus its extension, is
     * a required package; for example com.example.app.apk maps to com.example.app. downloadedCount
     * starts at the required count, so status 5 is set only when that many installs have
     * succeeded.
     */
    public void installDownloadedApks(final File file) {
        String dirPath = GooglePackageDownloader.getInstance().getGoogleDownloadDir();
        File baseDir = new File(dirPath);
        downloadedCount = GooglePackageDownloader.getInstance().requiredPackages.size();
        for (File apk : baseDir.listFiles()) {
            String name = apk.getName();
            if (!TextUtils.isEmpty(name) && name.lastIndexOf(".") != -1) {
                final String packageName = name.substring(0, name.lastIndexOf("."));
                Logger.info("DownloadMgr", "pkgName=" + packageName);
                if (GooglePackageDownloader.getInstance().requiredPackages.contains(packageName)) {
                    VirtualAppManager.getInstance().installApp(apk.getAbsolutePath(), true, new VirtualAppManager.InstallCallback() {
                        @Override
                        public void onFailure() {
                            Logger.info("DownloadMgr", "安装：" + apk.getName() + "失败");
                            // One failed install sets status 6 and deletes the zip, so the next
                            // run downloads it again. Apks that installed are not rolled back.
                            GooglePackageDownloader.getInstance().setTaskStatus(6);
                            // Delete the zip so that it is downloaded again
                            if (file.exists()) {
                                FileUtil.deleteFile(file);
                                Logger.info("DownloadMgr", "安装失败，删除google zip压缩包");
                            }
                        }

                        @Override
                        public void onSuccess() {
                            Logger.info("DownloadMgr", "安装：" + apk.getName() + "成功");
                            // Each apk is deleted right after its own install succeeds.
                            FileUtil.deleteFile(apk);
                            Logger.info("DownloadMgr", "删除安装包：" + apk.getName() + " count=" + downloadedCount);
                            if (--downloadedCount == 0) {
                                GooglePackageDownloader.getInstance().setTaskStatus(5);
                                Logger.info("DownloadMgr", "所有安装完成，删除google zip压缩包");
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onReset() {
        showDownloadDoneUi();
    }

    @Override
    public void onInstallFinished(boolean success, NewAppAddItemModel model) {
        List<NewAppAddItemModel> models = getAppModels(model.packageName);
        setStateForAppList(model.state, models);
    }

    @Override
    public void onInstalling(NewAppAddItemModel model) {
        // Like onInstallFinished, copies the reported model's state onto every model of the
        // package so the visible items update.
        List<NewAppAddItemModel> models = getAppModels(model.packageName);
        setStateForAppList(model.state, models);
    }

    // Set state for list of models
    private void setStateForAppList(int state, List<NewAppAddItemModel> models) {
        for (NewAppAddItemModel model : models) {
            model.state = state;
            refreshAppItem(model);
        }
    }

    /**
     * Collects every model shown for a package. The featured model is included only while
     * recommendAppItem is visible, and the recommend list adds at most one more match.
     */
    private List<NewAppAddItemModel> getAppModels(String packageName) {
        List<NewAppAddItemModel> list = new ArrayList<>();
        if (appModel != null && TextUtils.equals(packageName, appModel.packageName)) {
            if (recommendAppItem.getVisibility() == View.VISIBLE) {
                list.add(appModel);
            }
        }
        NewAppAddItemModel model = RecommendAppManager.getInstance().findAppInList(packageName);
        if (null != model) {
            list.add(model);
        }
        return list;
    }

    /**
     * Sets the models to INSTALLING and installs the file into the virtual space, then sets
     * INSTALLED or INSTALLED_FAILED on all of them. The callbacks read models.get(0), so the list
     * must not be empty; both callers pass exactly one model.
     */
    private void installApps(String fileName, final List<NewAppAddItemModel> models) {
        setStateForAppList(NewAppAddItemModel.State.INSTALLING, models);
        VirtualAppManager.getInstance().installApp(fileName, true, new VirtualAppManager.InstallCallback() {
            @Override
            public void onFailure() {
                setStateForAppList(NewAppAddItemModel.State.INSTALLED_FAILED, models);
                Logger.info("DownloadMgr", "安装" + models.get(0).packageName + "失败");
            }

            @Override
            public void onSuccess() {
                setStateForAppList(NewAppAddItemModel.State.INSTALLED, models);
                AppPackageManager.getInstance().addNewApp(models.get(0));
            }
        });
    }

    /**
     * Free storage needed before the zip download in startGmsDownload. checkGmsUpdate passes its
     * own value, 170, to the same check.
     */
    public static final int MEMORY_ZIP_MB = 85;

    /**
     * Zip url used by startGmsDownload and startDownloadIfNeeded. It is set from AppSettings
     * there, or by the global config callback in onCreate, and stays null until one of them runs.
     */
    public String downloadUrl;

    /**
     * Turns a negative canAccelerate result into UI. It returns true only in the region branch,
     * after checkDownloadFinished passes and a non-empty region line is found, and false in every
     * other case.
     */
    public boolean onLaunchResult(String pkgName, int result) {
        // GMS_NOT_READY returns false without showing anything.
        if (result == AccelerateManager.ResultCode.GMS_NOT_READY) {
            return false;
        } else if (result == AccelerateManager.ResultCode.LOGIN_REQUIRED) {
            // If the downloads are not finished, AccelerateManager shows its dialog with this
            // listener and the launch stops here.
            if (!AccelerateManager.getInstance().checkDownloadFinished(new ConformDialog.OkListener() {
                @Override
                public void onOk() {
                    AccelerateManager.getInstance().dismissDialog();
                }
            }, activity)) {
                return false;
            }
            // Need to connect to proxy
            final String line = RecommendAppManager.getInstance().getVpnRegion(pkgName);
            Logger.info("GameBoost", "Region:" + line + ",pkgName:" + pkgName);
            if (TextUtils.isEmpty(line)) {
                ToastUtils.showToast("请手动选择线路进行加速");
                return false;
            }
            // The package is stored as pending before the line lookup, so it is set even when the
            // line turns out to be unknown.
            activity.setPendingPackage(pkgName);
            if (activity.findLineByName(line) == null) {
                ToastUtils.showToast("请手动选择线路进行加速");
            } else if (activity.connectToLine(line)) {
                // The first VpnGroup whose regions contain the line supplies the group id.
                // pendingRoute is set only when such a group exists.
                String groupId = "";
                for (VpnGroup group:VpnConfig.getGroups()) {
                    if (group.regions.contains(line)) {
                        groupId = group.id;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(groupId)) {
                    activity.pendingRoute = new Pair<>(groupId, line);
                }
                ToastUtils.showToast("正在为您加速游戏");
                return true;
            }
            // Also reached when findLineByName finds nothing or connectToLine returns false, so
            // both cases still return true.
            return true;
        } else if (result == AccelerateManager.ResultCode.DOWNLOADING) {
            // Both buttons pause all downloads before launching. The confirm button checks
            // canAccelerate again 250 ms later and either shows the next dialog or launches. The
            // cancel button launches at once without that check.
            final CommonDialog dialog = new CommonDialog(activity);
            dialog.setTitle("提示");
            dialog.setDescription(activity.getString(R.string.message_start_lol_when_downloading));
            dialog.setConfirmButton(activity.getString(R.string.label_baost_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    DownloadManager.getInstance().getService().pauseAll();
                    ThreadUtils.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A negative result here goes through onLaunchResult again, so a new
                            // result code gets its own dialog.
                            int result = AccelerateManager.getInstance().canAccelerate(pkgName, MainPresenter.this, activity);
                            if (result < 0) {
                                onLaunchResult(pkgName, result);
                            } else {
                                activity.setPendingPackage(pkgName);
                                activity.openPendingLaunch();
                            }
                        }
                    }, 250L);
                    dialog.dismiss();
                }
            });
            dialog.setCancelButton(activity.getString(R.string.label_start_now), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DownloadManager.getInstance().getService().pauseAll();
                    activity.setPendingPackage(pkgName);
                    activity.openPendingLaunch();
                    dialog.dismiss();
                }
            });
            dialog.show();
            return false;
        } else {
            // Other results branch on VipManager's state. State 0 offers login, while states 2 and
            // 4 offer buying VIP or launching anyway. Any other state shows nothing.
            if (VipManager.getInstance().getState() == 0) {
                AccelerateManager.getInstance().showDialog(new ConformDialog.OkListener() {
                    @Override
                    public void onOk() {
                        AccelerateManager.getInstance().dismissDialog();
                        showLoginDialog();
                    }
                }, activity, "请先登录，开启游戏加速", "立即登录");
            } else if (VipManager.getInstance().getState() == 2) {
                final CommonDialog dialog = new CommonDialog(activity);
                dialog.setTitle("提示");
                dialog.setDescription("您的免费加速时长已结束，可能无法运行游戏，是否继续启动");
                dialog.setConfirmButton("购买VIP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(VipPurchaseActivity.createIntent());
                        dialog.dismiss();
                    }
                });
                dialog.setCancelButton("继续启动", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.setPendingPackage(pkgName);
                        activity.openPendingLaunch();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (VipManager.getInstance().getState() == 4) {
                final CommonDialog dialog = new CommonDialog(activity);
                dialog.setTitle("提示");
                dialog.setDescription("您的VIP加速特权已到期，可能无法运行游戏，是否继续启动");
                dialog.setConfirmButton("购买VIP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(VipPurchaseActivity.createIntent());
                        dialog.dismiss();
                    }
                });
                dialog.setCancelButton("继续启动", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.setPendingPackage(pkgName);
                        activity.openPendingLaunch();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
            return false;
        }
    }

    @Override
    public void onRecordChanged(final DownloadGroup group, final DownloadRecord record) {
        final List<NewAppAddItemModel> models = getAppModels(group.getPackageName());
        if (models == null || models.isEmpty()) {
            return;
        }
        for (NewAppAddItemModel model : models) {
            for (DownloadRecord r : model.getRecords()) {
                // Records are matched by task id. currentDownloadRecord changes only while the new
                // status counts as downloading, and the total, status and bytes so far are always
                // copied.
                if (r.getTaskId() == record.getTaskId()) {
                    if (ItemActionHelper.isDownloadingStatus(record.getStatus())) {
                        model.currentDownloadRecord = r.getTaskId();
                    }
                    r.setTotal(record.total);
                    r.setStatus(record.status);
                    r.setSoFar(record.soFar);
                    model.state = NewAppAddItemModel.State.DOWNLOAD;
                    refreshAppItem(model);
                    break;
                }
            }
        }
        // Once every record in the group has completed, the package is removed from
        // RecommendAppManager's cache.
        if (group.isAllCompleted()) {
            RecommendAppManager.getInstance().removeCachedApp(group.getPackageName());
        }
        // An error on one record pauses the whole group.
        if (record.getStatus() == FileDownloadStatus.error) {
            DownloadManager.getInstance().getService().pauseGroup(group);
        }
    }

    /**
     * Applies a grid item's action through the first recommended model that matches its package. A
     * missing model, or an action other than START, ADD, RESUME, PAUSE or INSTALL, does nothing.
     * The local appModel here is not the featured appModel field.
     */
    public void onAppItemAction(AppItemModel appItem) {
        if (appItem == null) {
            return;
        }
        // Find the matching recommended app
        NewAppAddItemModel appModel = null;
        List<NewAppAddItemModel> list = RecommendAppManager.getInstance().getMatchingApps(appItem.getPackageName());
        if (list.size() > 0) {
            appModel = list.get(0);
        }
        if (appModel != null) {
            int action = ItemActionHelper.getItemAction(appModel);
            if (action == ItemActionHelper.ACTION_START) {
                // START hands the grid item to activity.startBoost instead of launching it here.
                activity.startBoost(appItem);
            } else if (action == ItemActionHelper.ACTION_ADD || action == ItemActionHelper.ACTION_RESUME) {
                // Start download
                startAppInstall(appItem);
            } else if (action == ItemActionHelper.ACTION_PAUSE) {
                // Pause
                DownloadGroup group = DownloadManager.getInstance().getGroup(appItem.pkgName);
                DownloadManager.getInstance().getService().pauseGroup(group);
            } else if (action == ItemActionHelper.ACTION_INSTALL) {
                // Downloaded, install the apk
                DownloadRecord record = DownloadManager.getInstance().getRecord(appModel.packageName, StringUtils.urlEncode(appModel.downloadUrl));
                // INSTALL needs the download record found by package name and URL-encoded url;
                // without one nothing happens.
                if (record == null) {
                    return;
                }
                List<NewAppAddItemModel> models = new ArrayList<>();
                models.add(appModel);
                installApps(record.targetFilePath, models);
                return;
            }
        }
    }

    /**
     * Finds the recommended model for a grid item and starts its download, passing this presenter
     * for the low-storage callback. Nothing happens when there are no recommended models or none
     * matches the package.
     */
    public void startAppInstall(AppItemModel appItem) {
        if (appItem == null) {
            return;
        }
        List<NewAppAddItemModel> appModels =  new ArrayList<>();
        List<NewAppAddItemModel> list = RecommendAppManager.getInstance().getApps();
        NewAppAddItemModel featuredApp = RecommendAppManager.getInstance().getFeaturedApp();
        if (featuredApp != null){
            // Check if already in list, to avoid double add
            NewAppAddItemModel found = RecommendAppManager.getInstance().findAppInList(featuredApp.packageName);
            if (found == null) {
                appModels.add(featuredApp);
            }
        }
        if (list != null && !list.isEmpty()) {
            appModels.addAll(list);
        }
        if (appModels.isEmpty()) {
            return;
        }
        // Find the matching model
        NewAppAddItemModel targetModel = null;
        for (NewAppAddItemModel model : appModels) {
            if (TextUtils.equals(model.packageName, appItem.pkgName)) {
                targetModel = model;
                break;
            }
        }
        if (targetModel == null) {
            return;
        }
        // The model is cached in RecommendAppManager before its download starts.
        RecommendAppManager.getInstance().cacheApp(targetModel);
        RecommendAppManager.getInstance().startDownload(targetModel, this, activity);
    }

    /**
     * The featured view is rebound only for the exact featured object while it is visible. The
     * grid adapter is asked to refresh the model on the pager's current page.
     */
    private void refreshAppItem(NewAppAddItemModel model) {
        if (model == appModel && recommendAppItem.getVisibility() == View.VISIBLE) {
            recommendAppItem.bindModel(model);
        }
        if (activity.gridAdapter != null) {
            activity.gridAdapter.refreshPageForApp(viewPager.getCurrentItem(), model);
        }
    }

    @Override
    public void onRecordsChanged(DownloadGroup g, List<DownloadRecord> records) {
        // Merge the changed records into the models of this package
        final List<NewAppAddItemModel> appLaunchers = getAppModels(g.getPackageName());
        if (appLaunchers == null || appLaunchers.isEmpty()) {
            return;
        }
        for (NewAppAddItemModel l : appLaunchers) {
            final List<DownloadRecord> modelRecords = l.getRecords();
            final Map<Integer, DownloadRecord> downloadRecords = new HashMap<Integer, DownloadRecord>();
            for (DownloadRecord r : modelRecords) {
                downloadRecords.put(r.getTaskId(), r);
            }
            for (DownloadRecord newRecord : records) {
                final DownloadRecord localRecord = downloadRecords.get(newRecord.getTaskId());
                if (localRecord == null) {
                    // An unknown task id appends the incoming record object itself to the model's
                    // list.
                    modelRecords.add(newRecord);
                } else {
                    localRecord.setSoFar(newRecord.getSoFar());
                    localRecord.setStatus(newRecord.getStatus());
                    localRecord.setTotal(newRecord.getTotal());
                }
            }
            refreshAppItem(l);
        }
    }

    /**
     * Shows the shortcut popup below a launcher item.
     */
    public void showPopup(View view, int offsetX, int offsetY, int pos, DeepShortcutPopup.ShortcutListener listener) {
        // Only a LauncherItemView can anchor the popup; any other view, or null, returns.
        if (view == null || !(view instanceof LauncherItemView)) {
            return;
        }
        if (popupWindow == null) {
            popupWindow = new DeepShortcutPopup(activity);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The popup is created once and reused, and each dismiss resets it for the
                    // next item.
                    popupWindow.reset();
                }
            });
            // The content is measured once, at creation, against the popup's own width and height,
            // before calculatePosition is first used.
            popupWindow.getContentView().measure(DeepShortcutPopup.measureSpec(popupWindow.getWidth()), DeepShortcutPopup.measureSpec(popupWindow.getHeight()));
        }
        DeepShortcutPopup.Position position = popupWindow.calculatePosition(offsetX, offsetY, (LauncherItemView)view);
        popupWindow.setAnimationStyle(position.animStyle);
        // Shortcut position
        popupWindow.setIndex(pos);
        popupWindow.setListener(listener);
        // The position decides both the animation style and the drop-down offsets, with the item
        // index and listener set before showing.
        popupWindow.showAsDropDown(view, position.x, position.y);
    }
}
