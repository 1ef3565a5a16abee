package app.hook;

import android.os.Build;

import app.virtual.core.client.VirtualHost;
import app.virtual.core.client.natives.EngineInfo;
import app.virtual.model.pm.VirtualPackageManager;
import app.log.Logger;

import com.elrozo.virtual.client.NativeEngine;

import java.lang.reflect.Method;

public class NativeHooks {
    public static final int HOOK_TYPE_FREE_FIRE = 2;
    public static final int HOOK_TYPE_LINE = 1;
    public static final String TAG = "LdsHookMethod";

    /**
     * The LINE hook is only attempted up to SDK 29. The Free Fire path always runs and does its
     * own SDK check.
     */
    public static void hookAll() {
        if (Build.VERSION.SDK_INT <= 29) {
            hookLineDecoder();
        }
        hookFreeFire();
    }

    public static void hookLineDecoder() {
        try {
            if (!"jp.naver.line.android".equals(VirtualHost.get().getCurrentPackage())) {
                return;
            }
            // initialize=false loads the class from the guest's class loader without running its
            // static initializer.
            Class<?> cls = Class.forName("jp.naver.toybox.decoder.NBitmapFactoryJNI", false, VirtualHost.get().getClassLoader());
            Method method = null;
            // Only the first declared method named initGlobal is taken. If there are overloads,
            // which one comes first is unspecified.
            for (Method candidate : cls.getDeclaredMethods()) {
                if (candidate.getName().equals("initGlobal")) {
                    method = candidate;
                    break;
                }
            }
            if (method != null) {
                method.setAccessible(true);
                // The final argument is the hook type and matches HOOK_TYPE_LINE.
                NativeEngine.nativeHookMethods(method, EngineInfo.getEngineHandle(), Build.VERSION.SDK_INT, HOOK_TYPE_LINE);
            }
        } catch (Throwable th) {
            th.printStackTrace();
            Logger.log(TAG, "hookLineAppImgDecoder exceptiopn:" + th, new Object[0]);
        }
    }

    public static void hookFreeFire() {
        try {
            if (!"com.dts.freefireth".equals(VirtualHost.get().getCurrentPackage())) {
                return;
            }
            // Runtime.nativeLoad is only hooked below SDK 21. The app version is passed on every
            // SDK.
            if (Build.VERSION.SDK_INT < 21) {
                Class<?> cls = Class.forName(Runtime.class.getName(), false, VirtualHost.get().getClassLoader());
                Method method = null;
                for (Method candidate : cls.getDeclaredMethods()) {
                    if (candidate.getName().equals("nativeLoad")) {
                        method = candidate;
                        break;
                    }
                }
                if (method != null) {
                    method.setAccessible(true);
                    NativeEngine.nativeHookMethods(method, EngineInfo.getEngineHandle(), Build.VERSION.SDK_INT, HOOK_TYPE_FREE_FIRE);
                }
            }
            // If the package info cannot be found, the exception is caught below like any other
            // failure.
            NativeEngine.setAppVersion(VirtualPackageManager.getInstance().getPackageInfo("com.dts.freefireth", 0, 0).versionCode);
        } catch (Throwable th) {
            th.printStackTrace();
            Logger.log(TAG, "hookLineAppImgDecoder exceptiopn:" + th, new Object[0]);
        }
    }
}
