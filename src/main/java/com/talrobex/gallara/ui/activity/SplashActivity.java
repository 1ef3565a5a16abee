/*
 * Runs the launch screen: it counts the launch, shows the privacy agreement on the first run, and
 * then leads to a splash ad or a permission check before opening MainActivity. Accepting the
 * agreement starts the SDKs and services, and then proceedToAd runs. Ad sources are tried in the
 * priority order from AdManager: each load failure moves the shared adIndex forward and tries the
 * next source. One timeoutRunnable does three jobs. It is posted as the overall timeout, a
 * successful load cancels it, and the ad's skip, dismiss and countdown-end callbacks run it to
 * open MainActivity.
 */
package com.talrobex.gallara.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;

import app.util.ThreadUtils;
import app.log.Logger;
import app.ads.AdIds;
import app.ads.AdManager;
import app.ads.AdPolicy;
import app.ads.TtSdkInitializer;
import app.plugin.launch.VirtualAppManager;
import app.report.ReportManager;
import app.config2.AppStatePrefs;
import app.zenberia.AppPackageManager;
import app.zenberia.AppSettings;
import app.dialog.AgreementDialog;
import app.util2.ProcessUtil;
import app.report2.StatisticsReporter;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.talrobex.gallara.MainActivity;
import com.talrobex.gallara.R;
import com.talrobex.gallara.application.SuperBoostApplication;
import com.talrobex.gallara.base.BasePermissionActivity;
import com.talrobex.gallara.service.SuperBoostService;
import com.talrobex.gallara.ui.widget.AdLinearLayout;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 闪屏页面
 */
public class SplashActivity extends BasePermissionActivity {

    public static final String TAG = "SplashActivity";

    /**
     * 超时时间
     */
    public static final int AD_TIMEOUT_MS = 2500;

    /**
     * 广告控件
     */
    public FrameLayout splashContainer;

    /**
     * 广告id列表
     */
    public List<String> adIds;

    /**
     * 广告索引
     */
    public int adIndex = 0;

    /**
     * 穿山甲广告加载器
     */
    public TTAdNative ttAdNative;

    /**
     * 腾讯splash广告
     */
    public SplashAD gdtSplashAd;

    /**
     * The ad loaders call setShouldStealEvent(false) on this layout before an ad view takes over
     * the screen.
     */
    public AdLinearLayout rootLayout;

    /**
     * 同意隐私协议控件
     */
    public AgreementDialog splashDialog;

    /**
     * 广告超时runnable
     */
    public Runnable timeoutRunnable = () -> {
        // Opens MainActivity only if the screen is still alive, so a late post or ad callback
        // cannot start it twice or after the screen is closed.
        if (!hasBeenDestroyed() && !isFinishing()) {
            startMainActivity();
        }
    };

    public static final long AD_DELAY_MS = 400;

    /**
     * 校验隐私弹窗是否同意
     * 1.未显示 弹出隐私弹窗
     * 2. 已经同意 判断是否拉广告|是否初始化应用  否则：启动主页面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Both run on every onCreate, before the agreement is checked.
        ReportManager.getInstance().reportAppOpen();
        AppStatePrefs.incrementLaunchCount();
        initRootLayout();
        // The agreement has not been accepted yet. The dialog is posted to appear 1000 ms later
        // and is skipped if the screen is finishing or destroyed by then.
        if (!AppSettings.getShowAppAcceptDialog()) {
            // The privacy dialog appears 1000 ms after posting to the decor view, unless the user
            // has left the screen by then.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!hasBeenDestroyed() && !isFinishing()) {
                        createPrivacyDialog();
                    }
                }
            }, 1000);
        } else {
            proceedToAd();
        }
    }

    /**
     * 开始处理广告逻辑，还是检查并申请权限逻辑
     */
    private void proceedToAd() {
        // The splash init flag chooses between ads and the permission check. onPermissionsDenied
        // sets that flag, so later launches go straight to ads.
        if (AppSettings.isSplashInitFlag()) {
            loadAds();
        } else {
            checkAndRequestPermissions();
        }
    }

    private void initRootLayout() {
        rootLayout = findViewById(R.id.root);
    }

    private void startMainActivity() {
        final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.putExtra(MainActivity.FIRST_INIT_KEY, false);
        startActivity(intent);
        finish();
    }

    /**
     * 创建隐私弹窗
     */
    private void createPrivacyDialog() {
        // The dialog and its listeners are built once and reused. The show check below keeps
        // repeated calls from showing it twice.
        if (splashDialog == null) {
            splashDialog = new AgreementDialog(this);
            // 取消协议同意
            splashDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes the app screen without opening MainActivity.
                    finish();
                }
            });
            // 同意协议
            splashDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acceptance is saved before any SDK starts, so the next launch skips the
                    // dialog. The steps then run in order: the virtual app manager and its crash
                    // handling, the third-party SDKs, AdManager, the agreed services and the
                    // delayed tasks.
                    AppSettings.setShowAppAcceptDialog(true);
                    VirtualAppManager.getInstance().init(getApplicationContext());
                    VirtualAppManager.getInstance().setUpCrashHandling();

                    // 同意协议后再初始化各SDK
                    SuperBoostApplication.initThirdPartySdks();
                    AdManager.getInstance().init(getApplicationContext());
                    SuperBoostApplication.initAgreedServices();
                    SuperBoostApplication.initDelayedTasks();
                    // Installed apps are preloaded on a background thread so the dialog click is
                    // not blocked.
                    ThreadUtils.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            AppPackageManager.getInstance().preloadAllInstalledApps();
                        }
                    });
                    // The service is started only from a process other than the service process.
                    if (!ProcessUtil.isServiceProcess()) {
                        SuperBoostService.startFromWake(SplashActivity.this.getApplicationContext(), ProcessUtil.getCurrentProcessName());
                    }
                    proceedToAd();
                }
            });
        }
        if (!splashDialog.isShowing()) {
            splashDialog.show();
        }
    }

    /**
     * 加载穿山甲开屏广告
     */
    private void loadCsjSplashAd() {
        if (ttAdNative == null) {
            // The ad loader is created once and reused when the chain comes back to CSJ.
            ttAdNative = TtSdkInitializer.getAdManager().createAdNative(this);
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdIds.AltChannelAdIds.firstUnitId)
                .setImageAcceptedSize(1080, 1920)
                .setSupportDeepLink(true)
                .build();
        StatisticsReporter.getInstance().sendStatistic("Ads", "splash_ad_loading_csj", false);
        Logger.debug("AdMgr", "splash_ad_loading_csj");
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                Logger.error("AdMgr", "CSJ loadSplashAd error=" + message);
                StatisticsReporter.getInstance().sendStatistic("Ads", "splash_ad_loaded_fail_csj", false);
                //开屏广告加载异常，尝试下一个广告源
                tryLoadAd(adIds, ++adIndex);
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {
                Logger.debug("AdMgr", "CSJ开屏广告请求成功");
                // A null ad reports failure but does not try the next source, so the pending
                // timeout moves on.
                if (ad == null) {
                    StatisticsReporter.getInstance().sendStatistic("Ads", "splash_ad_loaded_fail_csj", false);
                    return;
                }
                StatisticsReporter.getInstance().sendStatistic("Ads", "splash_ad_loaded_suc_csj", false);
                //取消超时任务
                ThreadUtils.removeCallbacks(timeoutRunnable);
                //获取splashView
                View view = ad.getSplashView();
                ViewStub viewStub = findViewById(R.id.viewstub_tt_ads_wrapper);
                // The stub's layout provides rl_splash_csj_root, which hosts the ad view.
                viewStub.inflate();
                splashContainer = findViewById(R.id.rl_splash_csj_root);
                //把SplashView 添加到ViewGroup中
                rootLayout.setShouldStealEvent(false);
                splashContainer.removeAllViews();
                splashContainer.addView(view);
                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Logger.debug("AdMgr", "onAdClicked 开屏广告点击");
                        StatisticsReporter.getInstance().sendStatistic("Ads", "splash_ad_click_csj", false);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Logger.debug("AdMgr", "onAdShow 开屏广告展示");
                        StatisticsReporter.getInstance().sendStatistic("Ads", "splash_ad_show_csj", false);
                    }

                    @Override
                    public void onAdSkip() {
                        Logger.debug("AdMgr", "onAdSkip 开屏广告跳过");
                        // Skipping reuses timeoutRunnable, so it goes through the same alive check
                        // as the timeout.
                        ThreadUtils.runOnUiThread(timeoutRunnable);
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("AdMgr", "onAdTimeOver 开屏广告倒计时结束");
                        ThreadUtils.runOnUiThread(timeoutRunnable);
                    }

                });
            }

            @Override
            @MainThread
            public void onTimeout() {
                Logger.error("AdMgr", "CSJ开屏广告加载超时");
                StatisticsReporter.getInstance().sendStatistic("Ads", "splash_ad_loaded_fail_csj", false);
                tryLoadAd(adIds, ++adIndex);
            }
        }, AD_TIMEOUT_MS);
    }

    /**
     * 加载腾讯开屏广告
     */
    private void loadGdtSplashAd() {
        rootLayout.setShouldStealEvent(false);
        // The GDT ad is drawn into view_ad. fetchAndShowIn loads the ad and shows it there.
        ViewGroup container = findViewById(R.id.view_ad);
        StatisticsReporter.getInstance().sendStatistic("Ads", "splash_ad_loading_gdt", false);
        Logger.debug("AdMgr", "splash_ad_loading_gdt");
        gdtSplashAd = new SplashAD(this, AdIds.ChannelAdIds.firstUnitId, new SplashADListener() {
            @Override
            public void onADClicked() {
                Logger.debug("AdMgr", "GDT onADClicked 开屏广告点击");
                StatisticsReporter.getInstance().sendStatistic("Ads", "splash_ad_click_gdt", false);
            }

            @Override
            public void onADDismissed() {
                Logger.debug("AdMgr", "GDT开屏广告onADDismissed");
                // Dismissal is the normal exit after a GDT ad has been shown.
                ThreadUtils.runOnUiThread(timeoutRunnable);
            }

            @Override
            public void onADExposure() {
                Logger.debug("AdMgr", "GDT onADExposure");
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                Logger.debug("AdMgr", "GDT 开屏广告请求成功");
                StatisticsReporter.getInstance().sendStatistic("Ads", "splash_ad_loaded_suc_gdt", false);
                // The timeout is cancelled once GDT loads, so the exit then depends on
                // onADDismissed.
                ThreadUtils.removeCallbacks(timeoutRunnable);
            }

            @Override
            public void onADPresent() {
                Logger.debug("AdMgr", "GDT onADPresent");
                StatisticsReporter.getInstance().sendStatistic("Ads", "splash_ad_show_gdt", false);
            }

            @Override
            public void onADTick(long l) {

            }

            @Override
            public void onNoAD(AdError adError) {
                Logger.error("AdMgr", "GDT onNoAD ad error " + String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", adError.getErrorCode(), adError.getErrorMsg()));
                StatisticsReporter.getInstance().sendStatistic("Ads", "splash_ad_loaded_fail_gdt", false);
                // Like CSJ, a failure moves to the next priority entry.
                tryLoadAd(adIds, ++adIndex);
            }
        });
        gdtSplashAd.fetchAndShowIn(container);
    }

    private void loadAds() {
        // When the ad policy blocks splash ads, MainActivity opens at once.
        if (AdPolicy.isSplashAllowed()) {
            // The list is parsed only once, and adIndex keeps its place between calls.
            if (adIds == null) {
                adIds = AdManager.getInstance().parsePriority(AdIds.SceneIds.splashScene);
            }
            // The return value is not checked. With an empty list or an unknown first id, only the
            // timeout posted next leads on, after 2500 ms.
            tryLoadAd(adIds, adIndex);
            //设置超时时间，超时后关闭该页面
            ThreadUtils.postDelayed(timeoutRunnable, AD_TIMEOUT_MS);
        } else {
            startMainActivity();
        }
    }

    /**
     * 按优先级列表加载第adIndex个广告源，"1001"为穿山甲，"1002"为腾讯
     */
    private boolean tryLoadAd(List<String> adIds, int adIndex) {
        // The adIndex parameter hides the field, and callers pass the field's new value. The chain
        // stops quietly once the screen is finishing or destroyed.
        if (hasBeenDestroyed() || isFinishing()) {
            return false;
        }
        if (adIds == null || adIndex >= adIds.size()) {
            return false;
        }
        final String nextId = adIds.get(adIndex);
        if (TextUtils.equals(nextId, "1001")) {
            loadCsjSplashAd();
        } else if (TextUtils.equals(nextId, "1002")) {
            loadGdtSplashAd();
        } else {
            // An id other than "1001" or "1002" ends the chain here without moving adIndex.
            return false;
        }
        return true;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it does not outlive its window.
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
            splashDialog = null;
        }
        // The pending timeout is removed so MainActivity is not started after destruction, and any
        // ad view is removed from its container.
        ThreadUtils.removeCallbacks(timeoutRunnable);
        if (splashContainer != null) {
            splashContainer.removeAllViews();
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent re-runs the permission check unless the agreement dialog is still on
        // screen.
        if (splashDialog == null || !splashDialog.isShowing()) {
            checkAndRequestPermissions();
        }
    }

    @Override
    public void onPermissionsDenied() {
        // Setting the flag sends later launches to ads. This launch opens MainActivity with
        // FIRST_INIT_KEY false, the same as startMainActivity.
        AppSettings.markSplashInitFlag();
        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.FIRST_INIT_KEY, false);
        startActivity(intent);
        finish();
    }
}
