/*
 * Wraps a WebView that is created in code and added to this layout, set up for JavaScript and
 * uncached loading, and forwards loading, lifecycle and JavaScript-interface calls to it.
 * destroyWebView ends its use: it sets the field to null, so any later call on this wrapper throws
 * NullPointerException.
 */
package com.talrobex.gallara.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class CustomWebView extends RelativeLayout {
    public WebView webView;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView);
        configureSettings();
    }

    public void loadUrl(String url) {
        // Null or empty URLs are ignored instead of being passed to the WebView.
        if (TextUtils.isEmpty(url)) return;
        webView.loadUrl(url);
    }

    /**
     * Clients are detached first so teardown sends them no callbacks, and the view leaves the
     * hierarchy before destroy.
     */
    public void destroyWebView() {
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.removeAllViews();
        removeView(webView);
        webView.clearHistory();
        webView.clearCache(true);
        webView.destroy();
        webView = null;
    }

    @SuppressLint("JavascriptInterface")
    public void addJsInterface(String string, Object object) {
        webView.addJavascriptInterface(object, string);
    }

    public void removeJsInterface(String string) {
        webView.removeJavascriptInterface(string);
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        webView.setWebViewClient(webViewClient);
    }

    public void reloadPage() {
        webView.reload();
    }

    public void stopPageLoading() {
        webView.stopLoading();
    }

    public void resume() {
        webView.onResume();
    }

    public void pause() {
        webView.onPause();
    }

    public void configureSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Every load goes to the network and ignores the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);//允许加载本地文件
        webSettings.setSupportZoom(false); //不支持缩放
        webSettings.setLoadsImagesAutomatically(true);       //支持自动加载图片
        webSettings.setBuiltInZoomControls(false); //不使用内置缩放控件
        webSettings.setAllowFileAccessFromFileURLs(false);      //不允许 file 协议下的 JavaScript 访问其他 file 内容
        // Scripts in file URLs also get no access to content from other origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setAllowFileAccess(true);
        // A database path is set only on releases before KitKat, built from the app's package
        // name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
        }
    }
}
