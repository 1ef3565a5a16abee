/*
 * Runs the main launcher screen: a paged, draggable grid of apps kept by AppPackageManager inside
 * the virtual environment, plus a VPN "boost" connection chosen through a line-picker dialog.
 * onCreate first checks the splash flag, then wires views, the presenter, the sidebar, the VIP
 * status line and the floating widget. Grid setup runs once in onPermissionsReady, reached through
 * refreshIfReady from onCreate and again after each resume. VPN results come back through the
 * PluginEventListener callbacks, and pendingRoute and pendingPackage carry a choice across the
 * asynchronous connect. onDestroy removes the listeners and nulls presenter, and isActive checks
 * presenter so late callbacks do nothing.
 */
package com.talrobex.gallara;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.util.collection.CollectionUtils;
import app.util.ThreadUtils;
import app.util.AppContext;
import app.log.Logger;
import app.zenberia.AppSettings;
import app.zenberia.AppPackageManager;
import app.recommend.RecommendAppManager;
import app.update.UpdateHelper;
import app.menu.adapter.LauncherPagerAdapter;
import app.dialog.DeleteAppDialog;
import app.dialog.LoginDialog;
import app.dialog.RenameAppDialog;
import app.dialog.SelfUpdateDialog;
import app.dialog.SelectVpnDialog;
import app.dialog.ProgressDialog;
import app.dialog.ConformDialog;
import app.guide.GuideOverlay;
import app.floatconfig.MainFloatManager;
import app.lifecycle.ActivityStack;
import app.ui.widget.DeepShortcutPopup;
import app.ui.widget.VipManager;
import app.util2.AccelerateManager;
import app.util2.ImageUtils;
import app.util2.ItemActionHelper;
import app.util2.PermissionHelper;
import app.util2.TimeFormatter;
import app.util2.ToastUtils;
import app.util2.ToutiaoReporter;
import app.util2.ClickDebouncer;
import app.report2.StatisticsReporter;
import app.plugin.callback.PluginEventListener;
import app.plugin.callback.VpnConfig;
import app.plugin.callback.VpnRegion;
import app.plugin.callback.VpnApi;
import app.plugin.callback.VpnManager;
import app.plugin.launch.VirtualAppManager;
import app.config.MainPresenter;
import app.remoteconfig.ModuleApiClient;
import app.remoteconfig.ModuleRequest;
import app.remoteconfig.RemoteConfigApi;
import app.remoteconfig.ResultCallback;
import app.account.PayManager;
import app.config2.ChannelConfig;
import app.notice.NoticeManager;
import app.download4.DownloadManager;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.stub.HiddenForeNotification;
import com.talrobex.gallara.application.SuperBoostApplication;
import com.talrobex.gallara.base.BasePermissionActivity;
import com.talrobex.gallara.zenberia.model.AppItemModel;
import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;
import com.talrobex.gallara.ui.activity.AddAppListActivity;
import com.talrobex.gallara.ui.activity.BuyAccountDispatchActivity;
import com.talrobex.gallara.ui.activity.VipPrivilegeActivity;
import com.talrobex.gallara.ui.activity.VipPurchaseActivity;
import com.talrobex.gallara.ui.activity.WebActivity;
import com.talrobex.gallara.ui.activity.feedback.FeedbackActivity;
import com.talrobex.gallara.ui.widget.DragGridView;
import com.talrobex.gallara.va.VappLoadingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BasePermissionActivity implements
        AppPackageManager.AppListener,
        DeepShortcutPopup.ShortcutListener,
        LoginDialog.LoginListener,
        PluginEventListener,
        ConformDialog.OkListener{
    public static final String TAG = "MainActivity";
    /**
     * Longest alias isAliasValid accepts: a 20-character name passes and a 21-character name is
     * rejected.
     */
    public static final int MAX_NAME_LENGTH = 20;
    /**
     * Delay in milliseconds before scheduleRefresh re-runs the refresh and shortcut handling after
     * onResume.
     */
    public static final int RUN_DELAY_MS = 400;

    /**
     * Created in onCreate and used only by onRequestPermissionsResult and onDestroy.
     */
    public PermissionHelper permissionHelper;
    /**
     * Null when onCreate returned early on the splash check, and again after onDestroy; isActive
     * treats null as "gone", so async callbacks test it before touching views.
     */
    public MainPresenter presenter;

    /**
     * Null until onPermissionsReady runs; onAppsLoaded and onRestart skip their work while it is
     * null.
     */
    public LauncherPagerAdapter gridAdapter;
    public DrawerLayout drawerLayout;
    public TextView checkButton, vipStatusText;
    public TextView connectStateText, boostRegionText;
    public TextView addGameTips;
    public ImageView recommendImage;

    /**
     * Created once in onCreate and reused; connectVpn installs a fresh selection listener on it on
     * every call.
     */
    public SelectVpnDialog vpnDialog;
    public ProgressDialog loadingDialog;

    /**
     * Set only when the first-run guide is shown; onBackPressed dismisses it before doing anything
     * else.
     */
    public GuideOverlay guideOverlay;
    /**
     * Group id and node name picked in the line dialog. onStatusChanged copies it to the
     * application's currentRoute when the connected region matches the node name; onConnectFailed
     * clears it.
     */
    public Pair<String, String> pendingRoute;

    /**
     * True while an app launch is under way; itemClickListener ignores every tap while it is set,
     * so each launch path must clear it.
     */
    public boolean busy = false;
    /**
     * Set once onAppsLoaded has run from loadAppList; onPause saves the list order only after
     * that.
     */
    public boolean appListShown = false;
    /**
     * Makes onPermissionsReady a one-shot, because loadMainUi reaches it from onCreate,
     * onNewIntent and every delayed resume refresh.
     */
    public boolean initialized = false;
    /**
     * Read only by handleResumeIntent; while it is false and a presenter exists, each call clears
     * busy.
     */
    public boolean resumedOnce = false;
    /**
     * Set by onItemSwapped so onDragEnd saves the order only when at least one swap happened
     * during the drag.
     */
    public boolean dragging = false;
    public ClickDebouncer clickLimiter = new ClickDebouncer();
    /**
     * Time of the first back press; a second press within 2000 ms of it closes the app.
     */
    public long lastBackPressTime = 0;
    /**
     * Set when a boost tap needs a login first, so onLoginSuccess repeats the tap; cleared on
     * success or cancel.
     */
    public boolean waitingForLogin = false;

    /**
     * Package to open in VappLoadingActivity once the VPN connects; onStatusChanged consumes it,
     * and a disconnect or a failed connect drops it.
     */
    public String pendingPackage = null;

	public static final String FIRST_INIT_KEY = "key_first_init";

    /**
     * Runs after RUN_DELAY_MS on the main thread; refreshIfReady checks isActive itself, so an
     * activity finished during the delay skips the UI work.
     */
    private void scheduleRefresh() {
        ThreadUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                refreshIfReady();
                handleResumeIntent();
            }
        }, RUN_DELAY_MS);
    }

    private void refreshIfReady() {
        if (!isActive()) return;
        loadMainUi();
    }

    /**
     * False before onCreate builds the presenter, after onDestroy nulls it, and while finishing or
     * destroyed.
     */
    private boolean isActive() {
        return presenter != null && !isFinishing() && !hasBeenDestroyed();
    }

    /**
     * Both branches call onPermissionsReady, which returns at once after its first run, so repeat
     * calls cost nothing.
     */
    private void loadMainUi() {
        if (ChannelConfig.isBoostChannel()) {
            onPermissionsReady();
        } else {
            onPermissionsReady();
        }
    }

    /**
     * Clears a busy flag left set by an earlier launch so the grid accepts taps again, then
     * handles any launch request from a home-screen shortcut.
     */
    private void handleResumeIntent() {
        if (!resumedOnce && presenter != null) {
            busy = false;
        }
        handleShortcutIntent();
    }

    /**
     * A shortcut intent carries the app's launch intent under EXTRA_INTENT and its virtual user id
     * under EXTRA_CC (default 0); it launches only when VirtualCore reports the package installed.
     */
    private void handleShortcutIntent() {
        Intent intent = getIntent();
        if (intent == null) return;
        try {
            if (!intent.getBooleanExtra("from_shortcut", false)) return;

            final Intent launchIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if (launchIntent != null && VirtualCore.get().isAppInstalled(launchIntent.getPackage())) {
                PackageInfo pkg = SuperBoostApplication.getInstance().getPackageManager()
                        .getPackageInfo(launchIntent.getPackage(), 0);
                // Set before launchApp so grid taps wait; startBoost clears it on each of its exit
                // paths.
                busy = true;
                int userId = intent.getIntExtra(Intent.EXTRA_CC, 0);
                AppItemModel app = new AppItemModel(pkg, true, userId);
                launchApp(app);
            }
            // Clears the flag on the stored intent so the next onResume, and the delayed refresh
            // right after it, do not launch the same app again.
            intent.putExtra("from_shortcut", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the splash flag is unset, it starts the launch intent from HiddenForeNotification (if
     * there is one) and finishes; the false return makes onCreate stop before any view or the
     * presenter is set up.
     */
    private boolean ensureSplashInitialized() {
        if (!AppSettings.isSplashInitFlag()) {
            Intent intent = HiddenForeNotification.getLaunchIntent(this, getPackageName());
            if (intent != null) {
                startActivity(intent);
            }
            finish();
            return false;
        }
        return true;
    }

    /**
     * Registers the listener first so later list changes arrive through onAppsLoaded. A ready
     * manager gives the list at once; otherwise a background thread fetches it with a timeout and
     * posts it back to the main thread.
     */
    private void loadAppList() {
        AppPackageManager.getInstance().addListener(this);

        if (AppPackageManager.getInstance().isManagerReady()) {
            Logger.d(TAG, "show App List");
            appListShown = true;
            onAppsLoaded(AppPackageManager.getInstance().getLaunchApps());
        } else {
            ThreadUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    final List<AppItemModel> apps = AppPackageManager.getInstance().getLaunchAppsWithTimeout();
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have been destroyed while the background fetch ran.
                            if (!isActive()) return;
                            Logger.d(TAG, "show App List");
                            appListShown = true;
                            onAppsLoaded(apps);
                        }
                    });
                }
            });
        }
    }

    /**
     * presenter.initViews runs before the adapter exists; the adapter then gets the tap and drag
     * listeners and is handed to the presenter.
     */
    private void initGridAdapter() {
        presenter.initViews();
        gridAdapter = new LauncherPagerAdapter(this);
        gridAdapter.setOnItemClickListener(itemClickListener);
        presenter.setBannerAdapter(gridAdapter);
        gridAdapter.setDragMoveListener(dragListener);
    }

    /**
     * Each entry's visibility comes from an AppSettings flag, and the label text passed in is the
     * fallback. The invite, points and redeem-code entries need a login and show the login dialog
     * otherwise; the help entry does not.
     */
    private void setupSidebar() {
        findViewById(R.id.rl_invite).setVisibility(AppSettings.isInviteIntegralEnable() ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_invite)).setText(AppSettings.getInviteName("邀请送Vip"));
        findViewById(R.id.rl_invite).setOnClickListener(v -> {
            if (PayManager.getInstance().isLoggedIn()) {
                startActivity(WebActivity.newIntent("http://app.example/invitation.html", "", false));
                StatisticsReporter.getInstance().sendStatistic("sidebar", "sidebar_invite_click", false);
            } else {
                presenter.showLoginDialog();
            }
        });

        findViewById(R.id.rl_integral).setVisibility(AppSettings.isInviteIntegralEnable() ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tv_integral)).setText(AppSettings.getIntegralName("积分兑换"));
        findViewById(R.id.rl_integral).setOnClickListener(v -> {
            if (PayManager.getInstance().isLoggedIn()) {
                startActivity(WebActivity.newIntent("http://app.example/invitation.html#/integralList", "", false));
                StatisticsReporter.getInstance().sendStatistic("sidebar", "sidebar_integral_click", false);
            } else {
                presenter.showLoginDialog();
            }
        });

        findViewById(R.id.rl_cd_key).setVisibility(AppSettings.isCdKeyEnable() ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_cd_key).setOnClickListener(v -> {
            if (PayManager.getInstance().isLoggedIn()) {
                startActivity(WebActivity.newIntent("http://app.example/exchange.html", "", false));
                StatisticsReporter.getInstance().sendStatistic("sidebar", "sidebar_exchange_click", false);
            } else {
                presenter.showLoginDialog();
            }
        });

        findViewById(R.id.rl_qa).setVisibility(AppSettings.isHelpCenterEnable() ? View.VISIBLE : View.GONE);
        findViewById(R.id.rl_qa).setOnClickListener(v -> {
            startActivity(WebActivity.newIntent("http://app.example/support.html", "", false));
            StatisticsReporter.getInstance().sendStatistic("sidebar", "sidebar_help_click", false);
        });

        // Sets the logout row for the current login state; updateLogoffVisibility can be called
        // again when that changes.
        updateLogoffVisibility();
        findViewById(R.id.logOff_account).setOnClickListener(v -> presenter.showLogoutDialog());
    }

    private void checkShortcutExtra() {
        if (getIntent().getBooleanExtra("from_shortcut", false)) {
        }
    }

    /**
     * When no guide is pending, it offers the update dialog. On the boost channel the guide flag
     * is only marked done, so this pass shows neither. Elsewhere the overlay is posted to
     * drawerLayout so it is shown after the layout has run.
     */
    private void checkSelfUpdate() {
        if (!AppSettings.isShowGuide()) {
            showSelfUpdateDialog();
            return;
        }

        if (ChannelConfig.isBoostChannel()) {
            AppSettings.disableShowGuide();
        } else {
            guideOverlay = new GuideOverlay();
            drawerLayout.post(() -> guideOverlay.show(MainActivity.this));
        }
    }

    /**
     * Returns false with nothing shown when UpdateHelper reports no update. Otherwise it reports
     * "enforce" or "normal" from forceUpdate, shows the dialog and records the time it was shown.
     */
    private boolean showSelfUpdateDialog() {
        if (!UpdateHelper.getInstance().canUpdate()) {
            return false;
        }
        Dialog dialog = new SelfUpdateDialog(this, UpdateHelper.getInstance().getUpdateConfig());
        String updateType = UpdateHelper.getInstance().getUpdateConfig().forceUpdate ? "enforce" : "normal";
        StatisticsReporter.getInstance().sendStatisticWithExtra("self_update", "self_update_show", updateType, false);
        dialog.show();
        AppSettings.saveLastPopUpdateTime();
        return true;
    }

    /**
     * Three outcomes: with no login, the login dialog is shown and waitingForLogin makes
     * onLoginSuccess retry; with no line data, fetchLineData loads it and then calls connectVpn;
     * otherwise connectVpn opens the picker directly.
     */
    private void onBoostClick() {
        StatisticsReporter.getInstance().sendStatistic("main", "main_boost_click_select_line", false);
        if (PayManager.getInstance().isLoggedIn()) {
            if (!VpnConfig.isConfigReady()) {
                fetchLineData();
            } else {
                connectVpn();
            }
        } else {
            StatisticsReporter.getInstance().sendStatisticWithExtra("login", "login_show", "select_line", false);
            waitingForLogin = true;
            presenter.showLoginDialog();
        }
    }

    private void initServices() {
        RemoteConfigApi.registerAllTasks();
    }

    /**
     * Route config and node list are fetched in one batch while the loading dialog is shown, and
     * the dialog is dismissed on both outcomes.
     */
    private void fetchLineData() {
        loadingDialog.show();
        loadingDialog.setMessage("正在获取线路数据");
        List<ModuleRequest> requests = new ArrayList<>();
        requests.add(new VpnApi.RouteConfigRequest());
        requests.add(new VpnApi.NodesRequest(null));
        ModuleApiClient.getInstance().fetchModulesWithCallback(requests, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                loadingDialog.dismiss();
                // A successful callback is checked again, and the picker opens only if VpnConfig
                // now reports the data ready.
                if (!VpnConfig.isConfigReady()) {
                    ToastUtils.showToast("获取数据失败，请重试");
                } else {
                    connectVpn();
                }
            }

            @Override
            public void onFailure(Exception e) {
                loadingDialog.dismiss();
                ToastUtils.showToast("获取数据失败，请重试");
            }
        });
    }

    public void updateLogoffVisibility() {
        findViewById(R.id.logOff_account).setVisibility(PayManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    /**
     * Launches with user id 0 and clears the field, so a connection opens the pending app once.
     */
    public void openPendingLaunch() {
        VappLoadingActivity.start(0, pendingPackage);
        pendingPackage = null;
    }

    public void setPendingPackage(String packageName) {
        pendingPackage = packageName;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance and delivers the intent to
     * onNewIntent; NEW_TASK lets a non-activity context start it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Ids 7, and 99 when logged in, fall through to id 1, which opens the VIP page for VIP users
     * and the purchase page for others. Id 8 logs out and then refreshes the floating widget and
     * the user info. Unknown ids do nothing.
     */
    public void onMenuItemSelected(int itemId) {
        switch (itemId) {
            case 0:
                drawerLayout.openDrawer(Gravity.START);
				StatisticsReporter.getInstance().sendStatisticWithExtra("sidebar", "sidebar_show",
						PayManager.getInstance().isLoggedIn() ? "has_login" : "not_login", false);
                break;

            case 1:
                if (PayManager.getInstance().isVip()) {
                    StatisticsReporter.getInstance().sendStatisticWithExtra("sidebar", "sidebar_click_users", "vip_page", false);
                    startActivity(VipPrivilegeActivity.createIntent());
                } else {
                    StatisticsReporter.getInstance().sendStatisticWithExtra("sidebar", "sidebar_click_users", "purchase", false);
                    startActivity(VipPurchaseActivity.createIntent());
                }
                break;

            case 5:
                startActivity(WebActivity.newIntent("http://app.example/cms/protocol.html", getString(R.string.menu_fwxy)));
                break;

            case 4:
                startActivity(WebActivity.newIntent("http://app.example/cms/private_protocol.html", getString(R.string.menu_yszc)));
                break;

            case 6:
                showSelfUpdateDialog();
                break;

            case 7:
                onMenuItemSelected(1);
                break;

            case 2:
                if (PayManager.getInstance().isLoggedIn()) {
                    startActivity(WebActivity.newIntent("http://app.example/buy.html#/list", "", false));
                } else {
                    StatisticsReporter.getInstance().sendStatisticWithExtra("login", "login_show", "from_sidebar", false);
                    presenter.showLoginDialog();
                }
                break;

            case 3:
                StatisticsReporter.getInstance().sendStatistic("sidebar", "sidebar_click_feedback", false);
                startActivity(FeedbackActivity.createIntent());
                break;

            case 8:
                ToastUtils.showToast(getString(R.string.logout_exit));
                PayManager.getInstance().logout();
                MainFloatManager.getInstance().updateVisibility();
                presenter.updateUserInfoUi();
                break;

            case 11:
                StatisticsReporter.getInstance().sendStatistic("main", "main_bottom_click_users", false);
                presenter.showAccountPicker();
                break;

            case 99:
                if (PayManager.getInstance().isLoggedIn()) {
                    onMenuItemSelected(1);
                } else {
                    StatisticsReporter.getInstance().sendStatistic("sidebar", "sidebar_click_login", false);
                    StatisticsReporter.getInstance().sendStatisticWithExtra("login", "login_show", "from_sidebar", false);
                    presenter.showLoginDialog();
                }
                break;

            case 9:
                StatisticsReporter.getInstance().sendStatistic("main", "main_bottom_click_buy_account", false);
                BuyAccountDispatchActivity.start(this);
                break;

            case 10:
                StatisticsReporter.getInstance().sendStatistic("main", "main_bottom_click_newhand", false);
                startActivity(WebActivity.newIntent(WebActivity.getBuyUrl(), getString(R.string.new_user), false));
                break;

            default:
                break;
        }
    }

    /**
     * Each call replaces the dialog's listener. A null group stops acceleration. A non-null group
     * first needs AccelerateManager's download check, then depends on VipManager state: 0, 2 and 4
     * send the user to purchase, 1 allows only non-global routes, 3 allows any route, and other
     * states return false. States 3 and default, and a failed download check, return false; the
     * other paths return true.
     */
    private void connectVpn() {
        vpnDialog.setListener((group, nodeName) -> {
            if (group != null && !AccelerateManager.getInstance().checkDownloadFinished(() -> {
                AccelerateManager.getInstance().dismissDialog();
            }, MainActivity.this)) {
                return false;
            }

            if (group == null) {
                vpnDialog.dismiss();
                VpnManager.getInstance().stopAcceleration();
            } else {
                switch (VipManager.getInstance().getState()) {
                    case 0:
                    case 2:
                    case 4:
                        ToastUtils.showToast("该线路只有vip用户可用");
                        startActivity(VipPurchaseActivity.createIntent());
                        break;

                    case 1:
                        if (!group.isGlobalRoute()) {
                            if (connectToLine(nodeName)) {
                                // Recorded only when connectToLine found a line with nodes and
                                // started the connect; onStatusChanged checks it against the
                                // connected region.
                                pendingRoute = new Pair<>(group.id, nodeName);
                            }
                        } else {
                            ToastUtils.showToast("该线路只有vip用户可用");
                            startActivity(VipPurchaseActivity.createIntent());
                        }
                        break;

                    case 3:
                        if (connectToLine(nodeName)) {
                            pendingRoute = new Pair<>(group.id, nodeName);
                        }
                        return false;

                    default:
                        return false;
                }
            }
            return true;
        });

        // The "vpn" tag check keeps a second copy of the picker from being added while one is
        // already attached.
        if (getSupportFragmentManager().findFragmentByTag("vpn") == null) {
            vpnDialog.show(getSupportFragmentManager(), "vpn");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        closeDrawerIfOpen();
        Logger.d(TAG, "onNewIntent " + intent);
        // Stored so the shortcut handling in the onResume that follows reads this intent;
        // loadMainUi does nothing once initialization has run.
        setIntent(intent);
        loadMainUi();
    }

    /**
     * Order matters: the splash check comes before any setup, requestWindowFeature must precede
     * setContentView, views are looked up only after the layout is set, and the presenter exists
     * before refreshIfReady builds the grid.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        if (!ensureSplashInitialized()) return;
        ToutiaoReporter.init(this);
        DownloadManager.getInstance().bindService();

        loadingDialog = new ProgressDialog(this);
        vpnDialog = new SelectVpnDialog();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        presenter = new MainPresenter(this);
        presenter.onCreate(savedInstanceState);

        drawerLayout = findViewById(R.id.drawer_layout);
        connectStateText = findViewById(R.id.tv_connect_state);
        boostRegionText = findViewById(R.id.tv_boost_region);
        checkButton = findViewById(R.id.btn_check);
        vipStatusText = findViewById(R.id.tv_vip_status);

        addGameTips = findViewById(R.id.tv_add_game_tips);
        addGameTips.setOnClickListener(v -> openAddAppList());

        recommendImage = findViewById(R.id.icon_recommend_reserved);
        recommendImage.setOnClickListener(v -> openRecommendPage());

        checkButton.setOnClickListener(v -> {
            // The button's text is the connection state set by updateConnectUi: the "boost now"
            // text means not connected, so a tap starts the boost flow; any other text means
            // connected, so a tap stops it.
            if (TextUtils.equals(checkButton.getText(), getString(R.string.boast_now))) {
                onBoostClick();
            } else {
                VpnManager.getInstance().stopAcceleration();
            }
        });
        setupSidebar();
        StatisticsReporter.getInstance().sendStatistic("main", "main_show", false);

        permissionHelper = new PermissionHelper();
        refreshIfReady();

        findViewById(R.id.tv_boost_region).setOnClickListener(v -> onBoostClick());
        VpnManager.getInstance().addListener(this);

        findViewById(R.id.iv_vip).setOnLongClickListener(v -> true);
        // Matches the labels to a connection that already exists, since no status callback fires
        // for it.
        updateConnectUi(VpnManager.getInstance().getConnectedProfile());

        // The click listener is cleared first so only the trial-ended state stays clickable.
        // Logged out shows a login prompt. A value of 0 shows an ended or expired message. A
        // non-zero value shows the VIP label for VIP users and a countdown from formatDurationHms
        // for others.
        VipManager.getInstance().observeRemainingTime(this, elapsed -> {
            vipStatusText.setOnClickListener(null);
            if (!PayManager.getInstance().isLoggedIn()) {
                vipStatusText.setTextColor(ContextCompat.getColor(this, R.color.color_CCCCCC));
                vipStatusText.setText("登录后免费体验");
                return;
            }

            if (elapsed == 0) {
                vipStatusText.setTextColor(ContextCompat.getColor(this, R.color.color_CCCCCC));
                if (!PayManager.getInstance().isExpiredState()) {
                    SpannableString ss = new SpannableString("免费试用结束，" + "购买vip");
                    ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(AppContext.getContext(), R.color.color_FFDD56));
                    ss.setSpan(span, 7, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    vipStatusText.setText(ss);
                } else {
                    SpannableString ss = new SpannableString("vip已过期，" + "立即续费");
                    ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(AppContext.getContext(), R.color.color_FFDD56));
                    ss.setSpan(span, 7, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    vipStatusText.setText(ss);
                }
                vipStatusText.setOnClickListener(v -> {
                    StatisticsReporter.getInstance().sendStatistic("main", "main_boost_click_buyvip", false);
                    if (PayManager.getInstance().isVip()) {
                        startActivity(VipPrivilegeActivity.createIntent());
                    } else {
                        startActivity(VipPurchaseActivity.createIntent());
                    }
                });
            } else {
                if (PayManager.getInstance().isVip()) {
                    vipStatusText.setTextColor(ContextCompat.getColor(this, R.color.color_FFDD56));
                    vipStatusText.setText("您享有vip专线特权");
                } else {
                    vipStatusText.setTextColor(ContextCompat.getColor(this, R.color.color_CCCCCC));
                    vipStatusText.setText(String.format(Locale.getDefault(), "免费倒计时 %s", TimeFormatter.formatDurationHms(elapsed)));
                }
            }
        });

        // showNotice returns false when no notice is shown, so the update check runs now;
        // otherwise it runs from the notice dialog's callback.
        if (!NoticeManager.showNotice(this, dialog -> checkSelfUpdate())) {
            checkSelfUpdate();
        }

        AppPackageManager.getInstance().saveAppList();
        MainFloatManager.getInstance().show(this);
        MainFloatManager.getInstance().setClickListener(view -> {
            StatisticsReporter.getInstance().sendStatistic("main", "main_widget_click", false);
            // Returning true means the login dialog was shown instead of the target page.
            if (MainFloatManager.getInstance().isCallbackWithoutLogin() && !PayManager.getInstance().isLoggedIn()) {
                presenter.showLoginDialog();
                return true;
            }
            MainFloatManager.getInstance().openTargetActivity(this);
            return false;
        });
        MainFloatManager.getInstance().updateVisibility();
    }

    private void openRecommendPage() {
        startActivity(WebActivity.newIntent(AppSettings.getRecmRechargeJumpUrl(), AppSettings.getRecmRechargeTitle(), false));
    }

    private void openAddAppList() {
        AddAppListActivity.start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both helpers unfiltered; any matching on requestCode happens inside
        // them.
        ItemActionHelper.handleActivityResult(this, requestCode, resultCode);
        VpnManager.getInstance().onActivityResult(requestCode, resultCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listeners added in loadAppList and onCreate. Nulling the presenter below
        // makes isActive false for any callback still queued.
        AppPackageManager.getInstance().removeListener(this);
        VpnManager.getInstance().removeListener(this);
        AppSettings.setCachedFlag(false);
        MainFloatManager.getInstance().reset(this);

        if (permissionHelper != null) {
            permissionHelper.dismissRationale();
        }

        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }
    }

    /**
     * busy is cleared on every exit. A missing 32-bit addon stops here. A negative result from
     * canAccelerate is passed to the presenter instead of launching.
     */
    public void startBoost(AppItemModel app) {
        busy = true;

        if (app == null) {
            busy = false;
            return;
        }

        if (VirtualAppManager.getInstance().needs32BitAddonInstall(app.getPackageName())) {
            busy = false;
            return;
        }

        int result = AccelerateManager.getInstance().canAccelerate(app.pkgName, this, this);
        if (result < 0) {
            presenter.onLaunchResult(app.pkgName, result);
            busy = false;
            return;
        }

        VappLoadingActivity.start(app.userId, app.pkgName);
        busy = false;
    }

    private void createShortcut(AppItemModel app) {
        // The alias is captured before the call, so the shortcut gets the name as it was now.
        // Icons of 1 MiB or more are compressed: a 512x512 ARGB_8888 bitmap is 512*512*4 =
        // 1,048,576 bytes, which meets the limit.
        final String aliasSnapshot = app.alias;
        VirtualCore.get().createShortcut(app.userId, app.getPackageName(), null, new VirtualCore.ShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap bitmap) {
                if (bitmap.getByteCount() >= 1024 * 1024) {
                    bitmap = ImageUtils.compress(bitmap);
                }
                return bitmap;
            }

            @Override
            public String getName(String name) {
                return aliasSnapshot;
            }
        });
        // The toast is shown as soon as createShortcut returns.
        Toast.makeText(this, getString(R.string.create_short_cut_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same icon and name handling as createShortcut, with no toast; onRename calls it so the
     * home-screen label follows the new alias.
     */
    private void updateShortcut(AppItemModel app) {
        final String aliasSnapshot = app.alias;
        VirtualCore.get().updateShortcut(app.userId, app.getPackageName(), null, new VirtualCore.ShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap bitmap) {
                if (bitmap.getByteCount() >= 1024 * 1024) {
                    bitmap = ImageUtils.compress(bitmap);
                }
                return bitmap;
            }

            @Override
            public String getName(String name) {
                return aliasSnapshot;
            }
        });
    }

    /**
     * Rejects an empty name, one longer than MAX_NAME_LENGTH, and one equal to any current alias,
     * including the app's own, so renaming to the unchanged name fails. Each rejection shows its
     * own toast.
     */
    private boolean isAliasValid(String name) {
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, getString(R.string.rename_not_empty), Toast.LENGTH_SHORT).show();
            return false;
        } else if (name.length() > MAX_NAME_LENGTH) {
            Toast.makeText(this, getString(R.string.rename_length_limit), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            boolean exists = false;
            for (AppItemModel model : AppPackageManager.getInstance().getLaunchApps()) {
                if (TextUtils.equals(model.alias, name)) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                Toast.makeText(this, getString(R.string.rename_repeated), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * The return value tells onBackPressed whether closing the drawer used up the press.
     */
    private boolean closeDrawerIfOpen() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return true;
        }
        return false;
    }

    /**
     * position is an index into AppPackageManager's full list, not a grid cell. isActive is
     * checked before showing and in both callbacks because the dialog can outlive the activity.
     */
    @Override
    public void onRename(int position) {
        StatisticsReporter.getInstance().sendStatistic("APP_ITEM_MENU", "main_appitem_rename_click", false);
        presenter.dismissPopup();
        RenameAppDialog dialog = new RenameAppDialog(this);
        AppItemModel app = AppPackageManager.getInstance().getAppItem(position);
        dialog.setName(app.getAlias());
        dialog.setIcon(app.drawable);
        dialog.setListener(new RenameAppDialog.RenameListener() {
            @Override
            public void onConfirm(String name) {
                if (!isActive()) return;
                if (!isAliasValid(name)) return;

                // renameApp returns the updated item, whose alias then goes to the shortcut; only
                // the current page is redrawn.
                AppItemModel updatedApp = AppPackageManager.getInstance().renameApp(position, name);
                updateShortcut(updatedApp);

                dialog.dismiss();
                gridAdapter.refreshPage(presenter.getCurrentPageIndex());
            }

            @Override
            public void onClose() {
                if (!isActive()) return;
                dialog.dismiss();
            }
        });

        if (!isActive()) return;
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only PermissionHelper.REQUEST_CODE is handled here; denied results for it show the
        // rationale.
        if (requestCode == PermissionHelper.REQUEST_CODE) {
            if (!permissionHelper.onPermissionResult(this, permissions, grantResults)) {
                permissionHelper.showRationale(this, permissions, requestCode);
            }
        }
    }

    /**
     * The adapter must exist before loadAppList, because onAppsLoaded returns early while
     * gridAdapter is null. The flag is set last, after every step has run.
     */
    @Override
    public void onPermissionsReady() {
        if (initialized) return;

        initGridAdapter();
        initServices();
        loadAppList();
        checkShortcutExtra();
        presenter.startGmsDownload();
        initialized = true;
    }

    /**
     * Presses go to the guide overlay first, then the drawer, then the exit check. Presses at 0 ms
     * and 1500 ms exit; at 0 ms and 2500 ms the second press shows the toast again and restarts
     * the 2000 ms window.
     */
    @Override
    public void onBackPressed() {
        if (guideOverlay != null && guideOverlay.isShowing()) {
            guideOverlay.dismiss(this);
        } else if (!closeDrawerIfOpen()) {
            if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                finish();
                try {
                    ActivityStack.forceFinishAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.showToast("再按一次退出程序");
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.dismissAccountDialog();
        // Skips the save until the list has been displayed at least once.
        if (!appListShown) return;
        AppPackageManager.getInstance().saveAppList();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (gridAdapter != null) {
            // Redraws from the manager's current list, which may have changed while the activity
            // was stopped.
            onAppsLoaded(AppPackageManager.getInstance().getLaunchApps());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.refresh();
        handleResumeIntent();

        scheduleRefresh();
        AppPackageManager.getInstance().removeUninstalledApps();

        if (RecommendAppManager.isRechargeEntryReady()) {
            Bitmap icon = RecommendAppManager.loadIconBitmap(RecommendAppManager.rechargeAdPos);
            // When the entry is ready but its bitmap failed to load, the icon's visibility is left
            // as it was.
            if (icon != null) {
                recommendImage.setVisibility(View.VISIBLE);
                recommendImage.setImageBitmap(icon);
            }
        } else {
            recommendImage.setVisibility(View.GONE);
        }
    }

    /**
     * Called when a connection is up: it closes the dialogs, updates the labels, promotes
     * pendingRoute only when its node name equals the connected region, then opens any pending
     * app.
     */
    @Override
    public void onStatusChanged(VpnRegion profile) {
        loadingDialog.dismiss();
        ToastUtils.showToast("加速成功");
        StatisticsReporter.getInstance().sendStatisticWithArray("main", "main_boost_status", new String[]{"connected", profile.region}, false);
        if (vpnDialog != null && vpnDialog.isAdded()) {
            vpnDialog.dismiss();
        }
        updateConnectUi(profile);

        if (pendingRoute != null && TextUtils.equals(profile.region, pendingRoute.second)) {
            SuperBoostApplication.getInstance().currentRoute = pendingRoute;
            pendingRoute = null;
        }

        if (pendingPackage != null) {
            openPendingLaunch();
        }
    }

    @Override
    public void onDisconnected() {
        // The route is reported before it is cleared, so the statistic names the line that
        // dropped.
        if (SuperBoostApplication.getInstance().currentRoute != null) {
            StatisticsReporter.getInstance().sendStatisticWithArray("main", "main_boost_status", new String[]{"disconnected", SuperBoostApplication.getInstance().currentRoute.second}, false);
        }
        updateConnectUi( null);
        SuperBoostApplication.getInstance().currentRoute = null;

        if (vpnDialog != null && vpnDialog.isAdded()) {
            vpnDialog.refreshAdapter();
        }

        ToastUtils.showToast("加速断开");
        // A pending launch is dropped so a later connection does not open it.
        pendingPackage = null;
    }

    /**
     * A list holding only the add tile counts as empty: the tip is shown and the pager is set
     * INVISIBLE, which keeps its layout space. The page indicator is reset before the current page
     * is redrawn.
     */
    @Override
    public void onAppsLoaded(List<AppItemModel> apps) {
        if (!isActive()) return;
        if (gridAdapter == null) return;

        if (apps.size() == 1 && AppPackageManager.getInstance().isAddSymbolAt(0)) {
            addGameTips.setVisibility(View.VISIBLE);
            presenter.setPagerVisibility(View.INVISIBLE);
        } else {
            addGameTips.setVisibility(View.GONE);
            presenter.setPagerVisibility(View.VISIBLE);
        }

        gridAdapter.setApps(apps);
        presenter.resetPageIndicator();
        gridAdapter.refreshPage(presenter.getCurrentPageIndex());
    }

    /**
     * The button text set here is what checkButton's click handler reads to choose between
     * starting and stopping.
     */
    public void updateConnectUi(VpnRegion region) {
        if (region != null) {
            boostRegionText.setText("连接线路-" + region.region);
            connectStateText.setText("已连接");
            checkButton.setText(getString(R.string.stop_boast));
        } else {
            boostRegionText.setText("请选择连接线路");
            connectStateText.setText("待连接");
            checkButton.setText(getString(R.string.boast_now));
        }
        connectStateText.setActivated(region != null);
    }

    /**
     * Resets every piece of connection state: dialog, pending route, labels, the application's
     * route and pending package.
     */
    @Override
    public void onConnectFailed(String message) {
        if (loadingDialog != null) loadingDialog.dismiss();
        pendingRoute = null;
        updateConnectUi(null);
        SuperBoostApplication.getInstance().currentRoute = null;
        ToastUtils.showToast("加速失败");

        if (vpnDialog != null && vpnDialog.isAdded()) {
            vpnDialog.refreshAdapter();
        }
        pendingPackage = null;
    }

    @Override
    public void onPackageChanged(String pkg) {
        presenter.resetAppState(pkg);
    }

    @Override
    public void onStatusMessage(String message) {
        loadingDialog.setMessage(message);
    }

    /**
     * Shows the loading dialog; onStatusMessage later replaces its text, and onStatusChanged or
     * onConnectFailed dismisses it.
     */
    @Override
    public void onStateReset() {
        loadingDialog.show();
        loadingDialog.setMessage("开始加速");
    }

    @Override
    public void onLoginSuccess() {
        presenter.updateUserInfoUi();
        gridAdapter.refreshPage(presenter.getCurrentPageIndex());
        // Repeats the boost tap that asked for login, at most once per login, since the flag is
        // cleared right after.
        if (waitingForLogin) {
            onBoostClick();
            waitingForLogin = false;
        }
    }

    @Override
    public void onLoginCancel() {
        waitingForLogin = false;
    }

    /**
     * The item is read when the dialog opens, so confirm deletes that item even if the list moves
     * meanwhile; position is used only for logging.
     */
    @Override
    public void onDelete(int position) {
        presenter.dismissPopup();
        DeleteAppDialog dialog = new DeleteAppDialog(this);
        final AppItemModel appItem = AppPackageManager.getInstance().getAppItem(position);
        dialog.setListener(new DeleteAppDialog.Listener() {
            @Override
            public void onCancel() {
                if (!isActive()) return;
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                if (!isActive()) return;
                dialog.dismiss();
                deleteApp(position, appItem);
            }
        });

        if (!isActive()) return;
        dialog.show();

        StatisticsReporter.getInstance().sendStatistic("APP_ITEM_MENU", "main_appitem_delete_warm_show", false);
    }

    /**
     * Removes the home-screen shortcut, then the virtual app, then resets the presenter's state
     * for the package; a null item does nothing.
     */
    private void deleteApp(int position, AppItemModel app) {
        StatisticsReporter.getInstance().sendStatistic("APP_ITEM_MENU", "main_appitem_delete_warm_confirm", false);
        Logger.d(TAG, "DragGridMoveListener onDelete pos " + position);
        if (app != null) {
            Toast.makeText(this, String.format(getString(R.string.app_deleted), app.getAlias()), Toast.LENGTH_SHORT).show();
            VirtualCore.get().removeShortcut(app.userId, app.getPackageName(), null, new VirtualCore.ShortcutListener() {
                @Override
                public String getName(String name) {
                    return app.getAlias();
                }

                @Override
                public Bitmap getIcon(Bitmap bitmap) {
                    return bitmap;
                }
            });
            AppPackageManager.getInstance().removeVirtualApp(app);
            presenter.resetAppState(app.getPackageName());
        }
    }

    /**
     * Non-VIP users go to the purchase page. An installed app either goes through the presenter's
     * install when an update is needed or gets its shortcut at once; an app that is not installed
     * is force-installed from its source dir, then added and given a shortcut.
     */
    @Override
    public void onShortcut(int position) {
        StatisticsReporter.getInstance().sendStatistic("APP_ITEM_MENU", "main_appitem_shortcut_click", false);
        presenter.dismissPopup();
        if (!PayManager.getInstance().isVip()) {
            startActivity(VipPurchaseActivity.createIntent());
            return;
        }
        Logger.d(TAG, "DragGridMoveListener onCreateShortcut pos " + position);
        final AppItemModel app = AppPackageManager.getInstance().getAppItem(position);
        if (app != null) {
            if (VirtualCore.get().isAppInstalled(app.getPackageName())) {
                NewAppAddItemModel model = RecommendAppManager.getInstance().findAppInList(app.getPackageName());

                if (VirtualAppManager.getInstance().needsUpdate(app.getPackageName(), app.userId, model)) {
                    presenter.startAppInstall(app);
                } else {
                    createShortcut(app);
                }
            } else {
                VirtualAppManager.getInstance().installAppForced(app.getSourceDir(), false, new VirtualAppManager.InstallCallback() {
                    @Override
                    public void onSuccess() {
                        if (!isActive()) return;
                        StatisticsReporter.getInstance().sendStatisticWithExtra("app_install", "install_vapp", app.getStatisPkgName(), false);
                        app.installed = true;
                        AppPackageManager.getInstance().addApp(app);
                        createShortcut(app);
                    }

                    @Override
                    public void onFailure() {
                        if (!isActive()) return;
                        Toast.makeText(MainActivity.this, String.format(getString(R.string.app_install_failed), app.getAppName()), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Reported right after the install starts, whatever its later outcome.
            StatisticsReporter.getInstance().sendStatisticWithExtra("app_install", "create_shortcut", app.getStatisPkgName(), false);
        }
    }

    /**
     * Returns the first region whose name matches and whose node list is not empty; a matching
     * region with no nodes is skipped, giving null if nothing else matches.
     */
    public VpnRegion findLineByName(String name) {
        for (VpnRegion line : VpnConfig.getRegions()) {
            if (TextUtils.equals(line.region, name)) {
                if (!CollectionUtils.isEmpty(line.nodes)) {
                    return line;
                }
            }
        }
        return null;
    }

    /**
     * true only means a connect was started; the result arrives later through onStatusChanged or
     * onConnectFailed.
     */
    public boolean connectToLine(String name) {
        VpnRegion line = findLineByName(name);
        if (line != null) {
            VpnManager.getInstance().connect(line, this);
            return true;
        } else {
            ToastUtils.showToast("无可用节点");
        }
        return false;
    }

    @Override
    public void onOk() {
        presenter.startDownloadIfNeeded();
        AccelerateManager.getInstance().dismissDialog();
    }

    /**
     * The grid reports positions within the current page; getAppIndex with the current page index
     * maps them to indexes in the manager's full list.
     */
    public DragGridView.DragListener dragListener = new DragGridView.DragListener() {
        @Override
        public void onDragStart(View itemView, int startX, int startY, int position) {
            int targetIndex = gridAdapter.getAppIndex(presenter.getCurrentPageIndex(), position);
            presenter.showPopup(itemView, startX, startY, targetIndex, MainActivity.this);
            Logger.d(TAG, "DragGridMoveListener onLongClick");
        }

        @Override
        public void onDragBegin(View itemView) {
            presenter.dismissPopup();
            dragging = false;
            Logger.d(TAG, "DragGridMoveListener onStartMove");
        }

        @Override
        public void onDragEnd(View itemView) {
            Logger.d(TAG, "DragGridMoveListener onStopMove");
            onAppsLoaded(AppPackageManager.getInstance().getLaunchApps());
            if (dragging) {
                AppPackageManager.getInstance().saveAppList();
            }
            dragging = false;
        }

        @Override
        public void onItemSwapped(int startPos, int targetPos) {
            dragging = true;
            Logger.d(TAG, "DragGridMoveListener reOrderItems oldPos " + startPos + " newPos " + targetPos);
            int oldRealPos = gridAdapter.getAppIndex(presenter.getCurrentPageIndex(), startPos);
            int newRealPos = gridAdapter.getAppIndex(presenter.getCurrentPageIndex(), targetPos);
            AppPackageManager.getInstance().moveApp(oldRealPos, newRealPos);
        }

        @Override
        public boolean canMoveTo(int position) {
            // True for the "+" tile (or past the end), which the grid never swaps with. The grid's
            // position is on the current page; the list is indexed across all pages.
            return AppPackageManager.getInstance().isAddSymbolAt(gridAdapter.getAppIndex(presenter.getCurrentPageIndex(), position));
        }

        @Override
        public void onDragCancel() {
            Logger.d(TAG, "DragGridMoveListener onForceStop");
        }
    };

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            // Taps are dropped while a launch is running or when they come too fast after the last
            // one.
            if (busy) return;

            if (clickLimiter.isFastClick()) return;

            AppItemModel model = (AppItemModel) adapter.getAdapter().getItem(position);
            // The reference comparison matches only when the tag holds the Boolean.TRUE instance,
            // which autoboxing of true yields.
            if (view.getTag(R.id.plus_sign_tag) == Boolean.TRUE) {
                StatisticsReporter.getInstance().sendStatistic("main", "main_space_add__click", false);
                openAddAppList();
            } else {
                StatisticsReporter.getInstance().sendStatistic("main", "main_space_app_click", false);
                launchApp(model);
            }
        }
    };

    /**
     * Uses the first matching recommended entry, if any. When an update is needed, or the entry's
     * resource is gone, the presenter handles the item; with no entry, or with its resource
     * present, startBoost launches it.
     */
    public void launchApp(AppItemModel app) {
        List<NewAppAddItemModel> apps = RecommendAppManager.getInstance().getMatchingApps(app.pkgName);
        NewAppAddItemModel model = null;
        if (apps.size() > 0) {
            model = apps.get(0);
        }

        if (VirtualAppManager.getInstance().needsUpdate(app.pkgName, app.userId, model)) {
            StatisticsReporter.getInstance().sendStatistic("main", "main_space_app_update", false);
            presenter.onAppItemAction(app);
        } else {
            if (model == null || ItemActionHelper.isResourceAvailable(model)) {
                startBoost(app);
            } else {
                Logger.d("FileDownloaderManager", "resource is removed, download again");
                presenter.onAppItemAction(app);
            }
        }
    }

}
