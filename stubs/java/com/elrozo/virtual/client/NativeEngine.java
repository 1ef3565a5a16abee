// Plain stand-in for the virtual-app engine, which can't be had.
package com.elrozo.virtual.client;

import java.lang.reflect.Method;

/**
 * The engine's native side. The stand-in has no native code: the file and directory redirects,
 * hooked methods and app version it is given change nothing in the running process.
 */
public class NativeEngine {

    private NativeEngine() {
    }

    public static void redirectDirectory(String from, String to) {
    }

    public static void redirectFile(String from, String to) {
    }

    public static void nativeHookMethods(Method method, long engineHandle, int sdkInt, int hookType) {
    }

    public static void setAppVersion(int versionCode) {
    }
}
