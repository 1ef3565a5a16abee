/*
 * Shows a web page under a toolbar and lets that page call back into the app. onCreate reads the
 * intent extras, then initContent builds the views and toolbar, configures the WebView and loads
 * the URL upgraded to https. loadUrl records the page's host and posts timeoutRunnable; the
 * WebViewClient callbacks and the retry listener share the loadTimedOut and pageErrorOccurred
 * flags to decide whether the error hint stays visible. Every link the page follows goes through
 * dispatchUrl, which either keeps it in the view or hands it to another app. JsBridge, registered
 * as "native", drives the JsCallback methods here; share requests start SaveImageTask or
 * ShareTask, and share outcomes come back through onShareResult.
 */
package com.talrobex.gallara.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.util.AppContext;
import app.util.NetworkUtils;
import app.util.ThreadUtils;
import app.log.Logger;
import app.config2.ChannelConfig;
import app.permission.PermissionUtils;
import app.share.ShareCallback;
import app.share.ShareChannel;
import app.share.ShareManager;
import app.share.ShareTarget;
import app.share.model.ImageContent;
import app.util2.AppLauncher;
import app.util2.GsonUtils;
import app.util2.ImageLoadUtil;
import app.util2.ImageUtils;
import app.util2.JsBridge;
import app.util2.PermissionHelper;
import app.util2.StringUtils;
import app.util2.SystemUtil;
import app.util2.ToastUtils;
import app.report2.StatisticsReporter;
import app.virtual.core.helper.reflect.WebViewInvoker;

import com.talrobex.gallara.R;
import com.talrobex.gallara.base.BaseAppCompatActivity;
import com.talrobex.gallara.network.model.RightTitle;
import com.talrobex.gallara.network.model.ShareEntity;
import com.talrobex.gallara.ui.widget.HintView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 带导航条的web activity
 */

public class WebActivity extends BaseAppCompatActivity implements JsBridge.JsCallback, ShareCallback {

    /**
     * Page addresses a caller can pass as the URL extra; readArguments compares the incoming URL
     * with the first two to send a page-shown statistic.
     */
    public static final String PRIVACY_POLICY_URL = "http://web.service.example/cms/private_protocol.html";
    public static final String PROTOCOL_URL = "http://web.service.example/cms/protocol.html";
    public static final String GOOGLE_SECURITY_URL = "https://myaccount.google.com/security";
    public static final String GOOGLE_PAY_URL = "https://pay.google.com";
    public static final String GOOGLE_SUPPORT_URL = "https://support.google.com/accounts/contact/disabled2";


    /**
     * Intent extra keys read by readArguments. newIntent writes only the first three, so intents
     * built there always load at once, because the load-now flag defaults to true.
     */
    public static final String ARG_TITLE_KEY = "ARG_TITLE";
    public static final String ARG_URL_KEY = "ARG_URL";
    public static final String ARG_SUPPORT_ZOOM_KEY = "ARG_SUPPORT_ZOOM";
    public static final String ARG_LOAD_URL_NOW_KEY = "ARG_LOAD_URL_NOW";
    public static final String TAG = "WebActivity";
    /**
     * 10 000 ms after loadUrl or an online retry, timeoutRunnable shows the error hint unless
     * onPageFinished or onReceivedError has removed it first.
     */
    public static final int TIMEOUT_MS = 10 * 1000;
    public WebView webView;
    public HintView hintView;

    public String url, title;
    public boolean supportZoom;
    public TextView rightTitleView;
    /**
     * Set only by timeoutRunnable and cleared only by the retry click; while it is true,
     * onPageFinished leaves the error hint on screen.
     */
    public boolean loadTimedOut = false;
    /**
     * Set by onReceivedError and reset at the end of every onPageFinished and on retry, so one
     * failed load does not keep the next load's hint up.
     */
    public boolean pageErrorOccurred = false;
    /**
     * 是否立即加载url
     */
    public boolean loadUrlNow = true;
    /**
     * 本页（持有 native 桥）所加载页面的 host，链接到其他 host 时交给外部浏览器打开
     */
    public String pageHost;

    /**
     * Created last in initContent. It requests storage permission for the save-image share and
     * shows or dismisses the rationale.
     */
    public PermissionHelper permissionHelper;

    /**
     * Reuses SaveImageTask's download but writes the image to an app file and passes its path to
     * the ShareManager target for shareChannel. The activity is set as the target's callback, so
     * the outcome arrives in onShareResult.
     */
    public static class ShareTask extends SaveImageTask {
        public ShareChannel shareChannel;

        public ShareTask(WebActivity activity, ShareChannel shareChannel) {
            super(activity);
            this.shareChannel = shareChannel;
        }

        @Override
        public void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            // The task can outlive the activity, so the weak reference may be cleared or point to
            // a finishing activity; in that case nothing is shown.
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            // An empty path means the download, the directory check or the file write failed in
            // doInBackground.
            if (TextUtils.isEmpty(imagePath)) {
                ToastUtils.showToast(R.string.message_image_is_not_valid);
            } else {
                ShareTarget shareTarget = ShareManager.getHandler(activityRef.get(), shareChannel);
                shareTarget.setCallback(activityRef.get());
                ImageContent content = new ImageContent();
                content.setPath(imagePath);
                shareTarget.share(content);
            }
        }

        @Override
        public boolean isSaveToGallery() {
            // 分享到第三方使用文件
            return false;
        }
    }

    /**
     * AsyncTask whose first argument is an image URL. doInBackground fetches the bitmap on the
     * worker thread and either saves it to the gallery, announcing that through a progress toast,
     * or writes it under the app's "share" directory and returns the absolute path. The result is
     * null on every failure and on the gallery path.
     */
    public static class SaveImageTask extends AsyncTask<String, String, String> {

        public WeakReference<WebActivity> activityRef;

        public SaveImageTask(WebActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public String doInBackground(String... strings) {
            // Needs at least one URL and a live, non-finishing activity; otherwise the task yields
            // null.
            if (strings != null && strings.length > 0 && activityRef.get() != null && !activityRef.get().isFinishing()) {
                Logger.debug("ShareManager", "开始下载图片");

                // Blocking load, allowed only because doInBackground runs off the UI thread; a
                // null bitmap ends the task with null.
                Bitmap image = ImageLoadUtil.loadBitmapSync(activityRef.get(), strings[0]);
                Logger.debug("ShareManager", "图片下载完成，image == null: " + (image == null));
                if (image == null) {
                    return null;
                }
                // Subclasses choose the branch. The gallery branch never returns a path, so
                // success there is reported only through publishProgress.
                if (isSaveToGallery()) {
                    Logger.debug("ShareManager", "保存图片到相册");
                    if (ImageUtils.saveToGallery(activityRef.get(), image, StringUtils.getFileName(strings[0]))) {
                        publishProgress(activityRef.get().getString(R.string.message_save_image_gallery));
                    }
                } else {
                    // The file name comes from the URL, so the resolved file is checked against
                    // shareDir before anything is written. A name that resolves outside it makes
                    // the task return null.
                    String fileName = StringUtils.getFileName(strings[0]);
                    // getExternalFilesDir can return null; isInsideDir then compares against the
                    // canonical working directory.
                    File shareDir = activityRef.get().getExternalFilesDir("share");
                    File imageFile = new File(shareDir, fileName);
                    if (!isInsideDir(shareDir, imageFile)) {
                        return null;
                    }
                    Logger.debug("ShareManager", "保存图片到本地文件，准备分享：" + imageFile.getAbsolutePath());
                    if (ImageUtils.saveToFile(imageFile, image)) {
                        return imageFile.getAbsolutePath();
                    }
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (values != null && values.length > 0) {
                ToastUtils.showToast(values[0]);
            }
        }

        public boolean isSaveToGallery() {
            return true;
        }

        /**
         * Canonical paths resolve ".." and links before the prefix test. The separator is appended
         * so that a sibling such as ".../share2/a.png" fails against the base ".../share/" instead
         * of matching ".../share". An IOException counts as outside.
         */
        private static boolean isInsideDir(File dir, File file) {
            try {
                String base = dir == null ? new File("").getCanonicalPath() : dir.getCanonicalPath();
                if (!base.endsWith(File.separator)) {
                    base = base + File.separator;
                }
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Posted by loadUrl and by the retry click. When it runs it marks the load as timed out, stops
     * loading and shows the network-error hint with a reload action. Any exception from the views
     * is swallowed, and the null checks skip views already torn down by onDestroy.
     */
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            loadTimedOut = true;
            try {
                if (webView != null) {
                    webView.stopLoading();
                }
                if (hintView != null) {
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setStateWithMessages(HintView.LoadState.NETWORK_ERROR, getString(R.string.network_loading_error), getString(R.string.re_load));
                }
            } catch (Throwable e) {
                // ignored
            }
        }
    };

    /**
     * Shared entry point for both shouldOverrideUrlLoading overloads. It always returns true
     * because dispatchUrl does, so the WebView never follows a link by itself.
     */
    public static boolean handleUrl(WebActivity activity, WebView view, String url) {
        return activity.dispatchUrl(view, url);
    }

    /**
     * Sends an ACTION_VIEW intent. If startActivity throws, for example because no app handles the
     * scheme, failMessage is shown as a toast; an empty failMessage fails silently.
     */
    private void openExternalUrl(String url, String failMessage) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (Exception e) {
            if (!TextUtils.isEmpty(failMessage)) {
                ToastUtils.showToast(failMessage);
            }
        }
    }


    /**
     * Predicates used by dispatchUrl. Each returns false for null or empty input; isQqChatUrl
     * instead compares the already parsed scheme, so a null scheme gives false.
     */
    private boolean isAlipayUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("alipays:") || url.startsWith("alipay"));
    }

    private boolean isBaiduUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("baiduboxlite://") || url.startsWith("baiduboxapp://"));
    }

    private boolean isQqChatUrl(String scheme) {
        return TextUtils.equals(scheme, "mqqwpa");
    }

    private boolean isTenpayUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("wx.tenpay.com/cgi-bin/");
    }

    private boolean isWechatPayUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("weixin://wap/pay?");
    }

    private boolean isTencentAppDetailUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("tmast://appdetails");
    }

    private boolean isTencentAppUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("https://saweb.3g.qq.com")
                || url.startsWith("http://a.app.qq.com")
                || url.startsWith("https://a.app.qq.com")
                || url.startsWith("http://imtt.dd.qq.com"));
    }

    /**
     * Writes to the custom title view; setupToolbar blanks the Toolbar's own title so only this
     * text shows.
     */
    private void setTitleText(String text) {
        TextView tvTitle = findViewById(R.id.tv_nav_title);
        tvTitle.setText(text);
    }

    /**
     * Bridge callback: it keeps the new title in the field as well as on screen.
     */
    @Override
    public void setPageTitle(String title) {
        this.title = title;
        setTitleText(title);
    }

    /**
     * Bridge callback: copies the text to the clipboard and confirms with a toast.
     */
    @Override
    public void copyText(String text) {
        SystemUtil.copyToClipboard(this, text);
        ToastUtils.showToast(getString(R.string.message_copy_success));
    }

    @Override
    public void openPayCenter() {
        startActivity(VipPrivilegeActivity.createIntent());
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Layout used by onCreate; it must contain the webview, hint, toolbar, tv_nav_title and
     * tv_right_title ids looked up later.
     */
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    /**
     * Fills url, title, supportZoom and loadUrlNow before initContent uses them. An empty URL with
     * loadUrlNow calls onBackPressed; webView is still null here, so that goes straight to the
     * superclass. onCreate still continues into initContent, where loadUrl ignores an empty URL.
     */
    private void readArguments() {
        url = getIntent().getStringExtra(ARG_URL_KEY);
        title = getIntent().getStringExtra(ARG_TITLE_KEY);
        supportZoom = getIntent().getBooleanExtra(ARG_SUPPORT_ZOOM_KEY, false);
        loadUrlNow = getIntent().getBooleanExtra(ARG_LOAD_URL_NOW_KEY, true);
        if (TextUtils.isEmpty(url) && loadUrlNow) {
            Logger.warn(TAG, "load url is empty");
            onBackPressed();
        }
        // A missing title becomes "" so the toolbar text is never null.
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        if (TextUtils.equals(url, PRIVACY_POLICY_URL)) {
            StatisticsReporter.getInstance().sendStatistic("sidebar", "sidebar_web_privacy_policy_show", false);
        } else if (TextUtils.equals(url, PROTOCOL_URL)) {
            StatisticsReporter.getInstance().sendStatistic("sidebar", "sidebar_web_term_of_server_show", false);
        }
    }

    /**
     * Picks the fragment of the purchase page by ChannelConfig.isBoostChannel().
     */
    public static String getBuyUrl() {
        return ChannelConfig.isBoostChannel() ?
                "http://web.service.example/buy.html#/audit" : "http://web.service.example/buy.html#/tutorial";
    }

    /**
     * Configures the view before the first load. With zoom on, setTextZoom(200) renders text at
     * twice the default of 100 percent. The database path is set only below API 19. Three
     * interfaces are removed on API 11 and above before JsBridge is exposed as "native".
     */
    @SuppressLint({"SetJavaScriptEnabled"})
    private void setupWebView() {
        if (webView == null) {
            return;
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        if (supportZoom) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setTextZoom(200);
        }

        if (Build.VERSION.SDK_INT < 19) {
            // 启用数据库
            webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.requestFocus(View.FOCUS_DOWN);

        if (Build.VERSION.SDK_INT >= 11) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        webView.addJavascriptInterface(new JsBridge(this), "native");
        webView.setWebChromeClient(new WebChromeClient() {

        });
        webView.setWebViewClient(new WebViewClient() {
            // Hides the hint only when neither flag is set. pageErrorOccurred is then cleared for
            // the next load, while loadTimedOut stays set until the user retries.
            @Override
            public void onPageFinished(WebView webView, String url) {
                // 页面已经加载出来了，那么如果没有出错就不用显示错误页面
                // 如果页面已经出错了，那么什么都不做（页面一直都会是错误页面）
                if (!pageErrorOccurred && !loadTimedOut) {
                    ThreadUtils.removeCallback(timeoutRunnable);
                    hintView.setVisibility(View.GONE);
                }
                pageErrorOccurred = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                pageErrorOccurred = true;
                ThreadUtils.removeCallback(timeoutRunnable);
                try {
                    WebViewInvoker.of(view).call("stopLoading");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    WebViewInvoker.of(view).call("clearView");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hintView.setVisibility(View.VISIBLE);
                hintView.setStateWithMessages(HintView.LoadState.NETWORK_ERROR, getString(R.string.network_loading_error), getString(R.string.re_load));
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                ThreadUtils.removeCallback(timeoutRunnable);
                hintView.setVisibility(View.VISIBLE);
                hintView.setStateWithMessages(HintView.LoadState.NETWORK_ERROR, sslError.toString(), "   ");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= 21) {
                    Uri uri = request.getUrl();
                    if (uri != null) {
                        return handleUrl(WebActivity.this, view, uri.toString());
                    }
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(WebActivity.this, view, url);
            }
        });
    }

    /**
     * 设置监听错误页面的点击事件，重新再次加载错误数据
     */
    private void setupErrorListenerAndLoad() {
        // On retry both flags are reset and the hint shows loading. Online, the page is reloaded
        // under the 10 s timeout. Offline, the timeout is posted after only 500 ms, so the error
        // hint returns half a second after the tap.
        hintView.setErrorListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hintView.setVisibility(View.VISIBLE);
                hintView.setState(HintView.LoadState.LOADING);
                pageErrorOccurred = false;
                loadTimedOut = false;
                if (NetworkUtils.isNetworkAvailable()) {
                    webView.reload();
                    ThreadUtils.postDelayed(timeoutRunnable, TIMEOUT_MS);
                } else {
                    ThreadUtils.postDelayed(timeoutRunnable, 500);
                }
            }
        });
        // When the load-now extra is false, nothing is loaded until a caller invokes loadUrl
        // itself.
        if (loadUrlNow) {
            loadUrl(url);
        }
    }

    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (hintView != null) {
                hintView.setState(HintView.LoadState.LOADING);
            }
            // The view holds the native bridge: its pages load over https only.
            url = url.replaceFirst("^http://", "https://");
            pageHost = Uri.parse(url).getHost();
            if (webView != null) {
                webView.loadUrl(url);
            }
            ThreadUtils.postDelayed(timeoutRunnable, TIMEOUT_MS);
        }
    }

    @Override
    public void onBackPressed() {
        // 当webview不是处于第一页时，返回操作则是查看上一页内容，否则关闭页面
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            SystemUtil.hideKeyboard(WebActivity.this);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        readArguments();
        initContent();
    }

    @Override
    public void onDestroy() {
        // The clients and the "native" bridge are detached before the page is blanked and the view
        // destroyed, so no callback reaches the finishing activity. Setting the field to null
        // makes timeoutRunnable, onPause, onResume and onBackPressed skip the view afterwards.
        super.onDestroy();
        if (webView != null) {
            // 首先，停止加载和释放DOM
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.removeJavascriptInterface("native");
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.removeAllViews();
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) parent;
                container.removeView(webView);
            }

            // 然后清空一些设置，避免内存泄漏
            // 清除History
            webView.clearHistory();
            // 清除Cache
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
        if (permissionHelper != null) {
            permissionHelper.dismissRationale();
        }
    }

    /**
     * Pauses the WebView along with the activity; onResume resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionHelper.REQUEST_CODE && !permissionHelper.onPermissionResult(this, permissions, grantResults)) {
            if (permissionHelper != null) {
                permissionHelper.showRationale(this, permissions, requestCode);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Looks up the views used elsewhere. A tap on the right title reads the Jump that
     * showRightTitle stored as the view's tag. Only type 0 is handled: it opens its target in a
     * new WebActivity with an empty title and zoom off; other types and a missing tag do nothing.
     */
    public void initViews() {
        webView = findViewById(R.id.webview);
        hintView = findViewById(R.id.hint);
        rightTitleView = findViewById(R.id.tv_right_title);
        rightTitleView.setOnClickListener(v -> {
            RightTitle.Jump jump = (RightTitle.Jump) rightTitleView.getTag();
            if (jump != null && jump.getType() == 0) {
                WebActivity.this.startActivity(newIntent(jump.getTarget(), "", false));
            }
        });
    }

    /**
     * Runs after readArguments. The views must exist before the toolbar, WebView and error
     * listener are set up, and the initial load happens inside setupErrorListenerAndLoad.
     */
    public void initContent() {
        initViews();
        setupToolbar(true, title);
        setupWebView();
        setupErrorListenerAndLoad();
        permissionHelper = new PermissionHelper();
    }

    /**
     * The intent is built from the application context. The two-argument overload turns zoom on.
     */
    public static Intent newIntent(String url, String title, boolean supportZoom) {
        Intent intent = new Intent(AppContext.getContext(), WebActivity.class);
        intent.putExtra(ARG_URL_KEY, url);
        intent.putExtra(ARG_TITLE_KEY, title);
        intent.putExtra(ARG_SUPPORT_ZOOM_KEY, supportZoom);
        return intent;
    }

    public static Intent newIntent(String url, String title) {
        return newIntent(url, title, true);
    }

    /**
     * The custom tv_nav_title shows the title instead of the Toolbar's own. The back icon calls
     * onBackPressed, so it first steps back through WebView history.
     */
    public void setupToolbar(boolean isNeedBack, CharSequence title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle("");
        TextView tvTitle = findViewById(R.id.tv_nav_title);
        tvTitle.setText(title);
        setSupportActionBar(toolbar);
        if (isNeedBack) {
            toolbar.setNavigationIcon(R.drawable.icon_back_w);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public int getVersion() {
        return 16;
    }

    private boolean dispatchUrl(WebView webView, String url) {
        String scheme = Uri.parse(url).getScheme();
        if (isQqChatUrl(scheme)) {
            if (AppLauncher.isQqInstalled(this)) {
                AppLauncher.openUrl(this, url);
            }
        } else if (isTenpayUrl(url)) {
            // 微信H5支付
            Map<String, String> extraHeaders = new HashMap<>();
            // The Referer is the URL from the intent extra, not the https-rewritten address
            // actually loaded.
            extraHeaders.put("Referer", this.url);
            webView.loadUrl(url, extraHeaders);
        } else if (isWechatPayUrl(url)) {
            openExternalUrl(url, getString(R.string.message_app_not_install));
        } else if (isAlipayUrl(url)) {
            // 支付宝支付
            openExternalUrl(url, getString(R.string.message_not_install_ali));
        } else if (isTencentAppDetailUrl(url)
                || isTencentAppUrl(url)
                || url.startsWith("tencent://")) {
            openExternalUrl(url, "");
        } else if (isBaiduUrl(url)) {
            openExternalUrl(url, "");
        } else if (TextUtils.equals(Uri.parse(url).getHost(), pageHost)) {
            webView.loadUrl(url.replaceFirst("^http://", "https://"));
        } else {
            openExternalUrl(url, "");
        }
        return true;
    }

    @Override
    public void showShare(ShareEntity shareEntity) {
        if (shareEntity != null) {
            Logger.debug("ShareManager", "js 调用native分享： " + GsonUtils.toJson(shareEntity));
            if (shareEntity.getType() == 2) {
                if (PermissionUtils.hasPermissions(PermissionHelper.PERMISSIONS_STORAGE)) {
                    StatisticsReporter.getInstance().sendStatisticWithExtra("invite", "invite_click", "save", false);
                    new SaveImageTask(this).execute(shareEntity.getContent());
                } else {
                    permissionHelper.requestPermissions(this, PermissionHelper.PERMISSIONS_STORAGE, PermissionHelper.REQUEST_CODE);
                }
            } else if (shareEntity.getType() == 0) {
                StatisticsReporter.getInstance().sendStatisticWithExtra("invite", "invite_click", "wechat", false);
                new ShareTask(this, ShareChannel.WEIXIN).execute(shareEntity.getContent());
            } else if (shareEntity.getType() == 1) {
                StatisticsReporter.getInstance().sendStatisticWithExtra("invite", "invite_click", "moments", false);
                new ShareTask(this, ShareChannel.WEIXIN_CIRCLE).execute(shareEntity.getContent());
            } else if (shareEntity.getType() == 3) {
                SystemUtil.copyToClipboard(this, shareEntity.getContent());
                ToastUtils.showToast(R.string.message_share_link_complete);
                StatisticsReporter.getInstance().sendStatisticWithExtra("invite", "invite_click", "copy", false);
            }
        }
    }

    @Override
    public void showRightTitle(RightTitle rightTitle) {
        if (rightTitle != null) {
            if (!TextUtils.isEmpty(rightTitle.getTitle())) {
                rightTitleView.setVisibility(View.VISIBLE);
                rightTitleView.setText(rightTitle.getTitle());
                rightTitleView.setTag(rightTitle.getJump());
            } else {
                rightTitleView.setVisibility(View.GONE);
                rightTitleView.setTag(null);
            }
        }
    }

    @Override
    public void onShareResult(ShareChannel channel, int resultCode, String message) {
        if (resultCode == ShareManager.ResultCode.CANCEL) {
            // 微信的分享只会返回成功或者失败，无法识别是点击了取消还是发表了说说
            if (channel == ShareChannel.WEIXIN || channel == ShareChannel.WEIXIN_CIRCLE) {
                ToastUtils.showToast(R.string.message_share_complete);
            } else {
                ToastUtils.showToast(R.string.message_share_cancel);
            }
        } else if (resultCode == ShareManager.ResultCode.DENIED) {
            ToastUtils.showToast(R.string.message_share_failure);
        } else if (resultCode == ShareManager.ResultCode.SUCCESS) {
            // 微信的分享只会返回成功或者失败，无法识别是点击了取消还是发表了说说
            if (channel == ShareChannel.WEIXIN || channel == ShareChannel.WEIXIN_CIRCLE) {
                ToastUtils.showToast(R.string.message_share_complete);
            } else {
                ToastUtils.showToast(R.string.message_share_success);
            }
        } else if (resultCode == ShareManager.ResultCode.UNKNOWN) {
            ToastUtils.showToast(message);
        }
    }
}
