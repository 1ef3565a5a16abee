// Plain stand-in for the virtual-app engine, which can't be had.
package com.elrozo.virtual.client;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's native side. The stand-in has no native code: it records the file and directory
 * redirects, hooked methods and app version it is given, so they can be read back, and changes
 * nothing in the running process.
 */
public class NativeEngine {
    private static final Map<String, String> redirectedDirs = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private static final Map<String, String> redirectedFiles = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private static final List<Method> hookedMethods = Collections.synchronizedList(new ArrayList<Method>());
    private static volatile int appVersion;

    private NativeEngine() {
    }

    public static void redirectDirectory(String from, String to) {
        redirectedDirs.put(from, to);
    }

    public static void redirectFile(String from, String to) {
        redirectedFiles.put(from, to);
    }

    public static void nativeHookMethods(Method method, long engineHandle, int sdkInt, int hookType) {
        hookedMethods.add(method);
    }

    public static void setAppVersion(int versionCode) {
        appVersion = versionCode;
    }

    public static Map<String, String> getRedirectedDirectories() {
        return new LinkedHashMap<>(redirectedDirs);
    }

    public static Map<String, String> getRedirectedFiles() {
        return new LinkedHashMap<>(redirectedFiles);
    }

    public static List<Method> getHookedMethods() {
        return new ArrayList<>(hookedMethods);
    }

    public static int getAppVersion() {
        return appVersion;
    }
}
