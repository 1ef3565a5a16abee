/*
 * Exposes native methods to page scripts through a WebView JavaScript interface named
 * INTERFACE_NAME and forwards each call to a JsCallback that it holds only weakly. Each entry
 * point except getUserInfo first checks that the callback is still alive, and does nothing once it
 * has been collected. WebView calls @JavascriptInterface methods on a background thread, so calls
 * that touch the page are posted through ThreadUtils.runOnMainThread. JSON arguments are parsed
 * with GsonUtils, so malformed input arrives as null instead of an exception.
 */
package app.util2;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.account.PayPrefs;
import app.lifecycle.ActivityStack;
import app.user.model.Credentials;
import app.util.ThreadUtils;

import com.talrobex.gallara.network.model.RightTitle;
import com.talrobex.gallara.network.model.ShareEntity;
import com.talrobex.gallara.network.model.SliderAuthCodeResponse;
import com.talrobex.gallara.network.model.StatisticEntity;
import com.talrobex.gallara.ui.activity.WebActivity;

import app.report2.StatisticsReporter;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js调用java
 */

public final class JsBridge {

    /**
     * 前端接口名称
     */
    public static final String INTERFACE_NAME = "native";

    /**
     * JsBridge 通过 WeakReference 持有回调（通常是页面），
     * 页面销毁后回调可被回收，不会出现内存泄露
     */
    public WeakReference<JsCallback> callbackRef;

    public JsBridge(JsCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    /**
     * 支持的 native 方法版本号，回调已释放时为 0
     */
    @JavascriptInterface
    public int getVersion() {
        // DEFAULT is 0, so a live callback yields 16, the same value that
        // JsCallbackAdapter.getVersion returns.
        return callbackRef.get() == null ? 0 : JsConstants.DEFAULT + 16;
    }

    /**
     * 关闭当前容器
     */
    @JavascriptInterface
    public void closePage() {
        // The callback is read once into a local, so the posted lambda holds a strong reference
        // and cannot see it cleared between the check and the main-thread run.
        final JsCallback callback = callbackRef.get();
        if(callback == null) {
            return;
        }
        ThreadUtils.runOnMainThread(()->callback.closePage());
    }


    /**
     * 设置头栏的标题
     */
    @JavascriptInterface
    public void setTitle(final String title) {
        final JsCallback callback = callbackRef.get();
        if (null == callback) {
            return;
        }

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.setPageTitle(title);
            }
        });
    }


    /**
     * 登录过期时调用
     */
    @JavascriptInterface
    public void loginExpired() {
        if(callbackRef.get() == null) {
            return;
        }
        // Runs on the calling bridge thread without posting; the callback is only checked for
        // liveness and is not notified.
        ActivityStack.finishAllExceptMain();
    }

    /**
     * 获取当前用户信息
     */
    @JavascriptInterface
    public String getUserInfo() {
        // Needs no live callback: reads the VIP verify token and the login uid from PayPrefs and
        // returns them as a Credentials JSON object, or "" if toJson fails and returns null.
        Credentials credentials = new Credentials();
        credentials.setToken(PayPrefs.getVipVerifyToken());
        credentials.setUid(PayPrefs.getLoginUid());
        String token = GsonUtils.toJson(credentials);
        return TextUtils.isEmpty(token) ? "" : token;
    }

    /**
     * 打开支付页面
     */
    @JavascriptInterface
    public void openPayCenter(String productKey) {
        final JsCallback callback = callbackRef.get();
        if(null == callback) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.openPayCenter();
            }
        });
    }

    /**
     * 页面统计
     */
    @JavascriptInterface
    public void sendStatistics(String json) {
        if(callbackRef.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Null when Gson cannot parse the JSON, and then nothing is reported.
        StatisticEntity statisticEntity = GsonUtils.fromJson(json, StatisticEntity.class);
        if (statisticEntity == null) {
            return;
        }
        // The size of param picks the StatisticsReporter overload: null or empty sends only type
        // and action, one entry goes as a single extra, and two or more go as an array, so
        // ["a","b"] becomes new String[]{"a","b"}.
        if (statisticEntity.param == null || statisticEntity.param.isEmpty()) {
            StatisticsReporter.getInstance().sendStatistic(statisticEntity.type, statisticEntity.action, statisticEntity.isCache);
        } else if (statisticEntity.param.size() == 1) {
            StatisticsReporter.getInstance().sendStatisticWithExtra(statisticEntity.type, statisticEntity.action, statisticEntity.param.get(0), statisticEntity.isCache);
        } else {
            StatisticsReporter.getInstance().sendStatisticWithArray(statisticEntity.type, statisticEntity.action, statisticEntity.param.toArray(new String[]{}), statisticEntity.isCache);
        }

    }

    //外部链接打开H5混套Native页面

    @JavascriptInterface
    public void openNative(String target) {
        if(callbackRef.get() == null) {
            return;
        }
        if (TextUtils.isEmpty(target)) {
            return;
        }
        try {
            // Expects an object like {"type":0,"target":"<url>"}. Only type 0 is handled: it opens
            // the URL in a WebActivity started from the callback's context, and other types are
            // ignored. A missing type or target throws JSONException, which is caught and printed.
            JSONObject targetJson = new JSONObject(target);
            int type = targetJson.getInt("type");
            if (type == 0) {
                String url = targetJson.getString("target");
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                callbackRef.get().getContext().startActivity(WebActivity.newIntent(url,"", false));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 复制到剪切板
     */
    @JavascriptInterface
    public void copy(final String text) {
        final JsCallback callback = callbackRef.get();
        if(callback == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.copyText(text);
            }
        });
    }

    /**
     * 分享功能
     */
    @JavascriptInterface
    public void share(String json){
        if(TextUtils.isEmpty(json)){
            return;
        }
        if(callbackRef.get() == null) {
            return;
        }
        // Parsed on the bridge thread before posting; if parsing fails, null is passed on to
        // showShare.
        final ShareEntity shareEntity = GsonUtils.fromJson(json, ShareEntity.class);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Looked up again on the main thread, because the callback may have been collected
                // after the first check.
                if (callbackRef.get() == null) {
                    return;
                }
                callbackRef.get().showShare(shareEntity);
            }
        });
    }

    /**
     * Unlike share, this parses inside the posted runnable on the main thread, and malformed json
     * still calls showRightTitle with null.
     */
    @JavascriptInterface
    public void setRightTitle(String json) {
        final JsCallback callback = callbackRef.get();
        if(callback==null || TextUtils.isEmpty(json)) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                RightTitle title = GsonUtils.fromJson(json, RightTitle.class);
                callback.showRightTitle(title);
            }
        });
    }

    /**
     * Only a callback that extends JsCallbackAdapter receives the parsed auth code, because
     * showAuthCode is not part of JsCallback; other callbacks drop it, and unparseable json
     * arrives as null.
     */
    @JavascriptInterface
    public void sendAuthInfo(String json) {
        if(callbackRef.get() == null) {
            return;
        }
        final SliderAuthCodeResponse result = GsonUtils.fromJson(json, SliderAuthCodeResponse.class);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                JsCallback callback = callbackRef.get();
                if(callback instanceof JsCallbackAdapter) {
                    ((JsCallbackAdapter) callback).showAuthCode(result);
                }
            }
        });
    }

    /**
     * Implemented by the page host; the bridge calls the UI methods on the main thread and calls
     * getContext on the bridge thread.
     */
    public interface JsCallback {

        /**
         * 支持的 native 方法版本号
         */
        int getVersion();

        /**
         * 关闭当前页面
         */
        void closePage();

        void setPageTitle(String title);

        void openPayCenter();

        Context getContext();

        void copyText(String text);

        void showShare(ShareEntity shareEntity);

        void showRightTitle(RightTitle rightTitle);
    }

    /**
     * Gives empty defaults for the JsCallback methods so a host overrides only what it handles.
     * Adds showAuthCode as the one abstract method, which sendAuthInfo reaches by a type check;
     * getContext is left to subclasses.
     */
    public static abstract class JsCallbackAdapter implements JsCallback {

        @Override
        public int getVersion() {
            return JsConstants.DEFAULT + 16;
        }

        @Override
        public void closePage() {

        }

        @Override
        public void setPageTitle(String title) {

        }

        @Override
        public void openPayCenter() {

        }

        @Override
        public void copyText(String text) {

        }

        @Override
        public void showShare(ShareEntity shareEntity) {

        }

        @Override
        public void showRightTitle(RightTitle rightTitle) {

        }

        public abstract void showAuthCode(SliderAuthCodeResponse result);
    }

    public static class JsConstants {

        public static final int DEFAULT = 0;

    }

}
