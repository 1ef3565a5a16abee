/*
 * Shows a web verification page inside a dialog and hands the result that page sends back to a
 * listener. onCreate builds the layout, the WebView and a JsBridge registered as "native"; loadUrl
 * must come after it because it uses the hint view and WebView created there. Each load posts
 * timeoutRunnable, which onPageFinished cancels unless onReceivedError or the timeout already
 * marked the load as bad. dismiss detaches the bridge, destroys the view and nulls it, so the next
 * onStart builds a fresh WebView.
 */
package com.talrobex.gallara.ui.dialog;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.virtual.core.helper.reflect.WebViewInvoker;
import app.util.NetworkUtils;
import app.util.ThreadUtils;
import app.dialog.ScaledDialog;
import app.util2.JsBridge;

import com.talrobex.gallara.R;
import com.talrobex.gallara.network.model.SliderAuthCodeResponse;
import com.talrobex.gallara.ui.widget.CustomWebView;
import com.talrobex.gallara.ui.widget.HintView;

/**
 * 加载验证码验证页
 */
public class AuthCodeVerifyDialog extends ScaledDialog {
    /**
     * 结果回调
     */
    public interface ResultListener {
        /**
         * Called only with a non-null response, forwarded from the bridge's showAuthCode.
         */
        void onResult(SliderAuthCodeResponse response);
    }

    /**
     * May be null, in which case responses from the page are dropped.
     */
    public ResultListener resultListener;

    public CustomWebView webView;
    /**
     * Set by loadUrl; its host is the only one the WebViewClient lets load.
     */
    public String url;
    public ImageView closeButton;
    public HintView hintView;
    /**
     * Set by onReceivedError and cleared by the next onPageFinished or a retry.
     */
    public boolean loadFailed = false;
    /**
     * Set by timeoutRunnable and cleared only by a retry, so a late onPageFinished cannot hide the
     * timeout error.
     */
    public boolean timedOut = false;

    public static final String VERIFY_URL = "http://tool.example/verify.html";
    /**
     * Milliseconds: 20 * 1000 = 20000, so the error shows 20 seconds after a load starts unless
     * the page finishes first.
     */
    public static final int LOAD_TIMEOUT = 20 * 1000;


    public AuthCodeVerifyDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content must be set before initWebView, which finds the WebView container through the
        // dialog's findViewById.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.login_web_authcode_layout, null);
        setContentView(root);
        closeButton = root.findViewById(R.id.iv_close);
        hintView = root.findViewById(R.id.hint);
        hintView.setLoadingImage(R.drawable.ic_web_small_loading);
        hintView.setErrorMesageTextSize(12);
        hintView.setBackgroundColor(getContext().getResources().getColor(R.color.color_313641));
        closeButton.setOnClickListener(v -> dismiss());
        initWebView();
        setupHintView();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (webView != null) {
            // The paused view is resumed; a null view means dismiss destroyed it, so a new one is
            // built with its bridge.
            webView.resume();
        } else {
            initWebView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        webView.pause();
    }

    @Override
    public void dismiss() {
        // The bridge is removed before the view is destroyed, and webView is nulled so onStart
        // knows to rebuild.
        super.dismiss();
        hintView.clearLoadingAnimation();
        authCallback = null;
        webView.removeJsInterface("native");
        webView.destroyWebView();
        webView = null;
    }

    private void setupHintView() {
        hintView.setErrorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry resets both flags so the next onPageFinished can hide the hint; when
                // offline, no reload happens and the timeout shows the error again after 500 ms.
                hintView.setVisibility(View.VISIBLE);
                hintView.setState(HintView.LoadState.LOADING);
                loadFailed = false;
                timedOut = false;
                if (NetworkUtils.isConnected()) {
                    webView.reloadPage();
                    ThreadUtils.postDelayed(timeoutRunnable, LOAD_TIMEOUT);
                } else {
                    ThreadUtils.postDelayed(timeoutRunnable, 500);
                }
            }
        });
        hintView.setState(HintView.LoadState.LOADING);
    }

    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Set first so that even if the calls below throw, a later onPageFinished will not
            // hide the hint.
            timedOut = true;
            try {
                webView.stopPageLoading();
                hintView.setVisibility(View.VISIBLE);
                hintView.setStateWithMessages(HintView.LoadState.NETWORK_ERROR, getContext().getString(R.string.network_loading_error), getContext().getString(R.string.re_load));
            } catch (Throwable ignore) {

            }
        }
    };

    /**
     * Each call posts another timeout; the hint stays in LOADING until onPageFinished or an error
     * replaces it.
     */
    public void loadUrl(String url) {
        this.url = url;
        hintView.setState(HintView.LoadState.LOADING);
        webView.loadUrl(this.url);
        ThreadUtils.postDelayed(timeoutRunnable, LOAD_TIMEOUT);
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    private void initWebView() {
        webView = new CustomWebView(getContext());
        FrameLayout container = findViewById(R.id.webview_container);
        webView.setBackgroundColor(Color.GRAY);
        // Full width, height following the page content.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(webView, layoutParams);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the verify page's own host loads in this view, which holds the native bridge.
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(AuthCodeVerifyDialog.this.url).getHost())) {
                    view.loadUrl(url);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request URL loads nothing but is still consumed by returning true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri uri = request.getUrl();
                    if (uri != null && TextUtils.equals(uri.getHost(), Uri.parse(AuthCodeVerifyDialog.this.url).getHost())) {
                        view.loadUrl(uri.toString());
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a clean load hides the hint.
                if (!loadFailed && !timedOut) {
                    ThreadUtils.removeCallbacks(timeoutRunnable);
                    hintView.setVisibility(View.GONE);
                }
                // loadFailed is reset for the next load, but timedOut is kept until a retry.
                loadFailed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Marks the failure before the onPageFinished that follows, and cancels the
                // timeout so it cannot overwrite this error.
                loadFailed = true;
                ThreadUtils.removeCallbacks(timeoutRunnable);
                try {
                    // Each reflective call has its own try so a failure in stopLoading still lets
                    // clearView run.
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
                hintView.setStateWithMessages(HintView.LoadState.NETWORK_ERROR, getContext().getString(R.string.network_loading_error), getContext().getString(R.string.re_load));
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                ThreadUtils.removeCallbacks(timeoutRunnable);
                hintView.setVisibility(View.VISIBLE);
                // The retry label is blank spaces, so this error state offers no reload text.
                hintView.setStateWithMessages(HintView.LoadState.NETWORK_ERROR, getContext().getString(R.string.label_webview_ssl_error_alert), "   ");
            }
        });

        // showAuthCode forwards only non-null responses, and only while a listener is set.
        authCallback = new JsBridge.JsCallbackAdapter() {


            @Override
            public void showAuthCode(SliderAuthCodeResponse response) {
                if (resultListener != null && response != null) {
                    resultListener.onResult(response);
                }
            }

            @Override
            public Context getContext() {
                return webView.getContext();
            }
        };
        // The name must match the one removed in dismiss.
        webView.addJsInterface("native", new JsBridge(authCallback));
    }

    public JsBridge.JsCallbackAdapter authCallback;
}
