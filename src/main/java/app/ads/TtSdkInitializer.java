/*
 * Starts the Pangle SDK once with a fixed config and guards access to its ad manager; initSdk must
 * run before getAdManager, which otherwise throws.
 */
package app.ads;

import android.content.Context;

import app.log.Logger;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 用于Pangle SDK初始化
 */

public class TtSdkInitializer {

    public static boolean initialized;

    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void initSdk(Context context) {
        if (!initialized) {
            TTAdSdk.init(context, buildConfig(context), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    Logger.log("AdMgr", "TTAdSdk success");
                }

                @Override
                public void fail(int code, String msg) {
                    Logger.log("AdMgr", "TTAdSdk fail");
                }
            });
            // Set right after TTAdSdk.init returns, before either callback fires, so a failed init
            // still counts as done and later calls never retry it.
            initialized = true;
        }
    }

    public static void init(Context context) {
        initSdk(context);
    }

    public static TTAdConfig buildConfig(Context context) {
        // Asynchronous init is requested, so the SDK may still be starting when getAdManager first
        // returns.
        return new TTAdConfig.Builder()
                .appId(AdIds.ttAppId)
                .useTextureView(true) //使用TextureView控件播放视频
                .allowShowNotify(false) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(false) //是否开启调试日志
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集
                .supportMultiProcess(false) //是否支持多进程，true支持
                .asyncInit(true) //是否异步初始化sdk
                .build();
    }

}
