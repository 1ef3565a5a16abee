// Plain stand-in for the virtual-app engine, which can't be had.
package com.elrozo.virtual.remote;

/**
 * One package installed in the virtual space, as listed for a user.
 */
public class InstalledAppInfo {
    public String packageName;

    public String apkPath;
    /** 1 when it runs from the device app's installed APK, 0 when from a copy. */
    public int appMode;
    public String label;

    public InstalledAppInfo() {
    }

    public InstalledAppInfo(String packageName, String apkPath, int appMode, String label) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.appMode = appMode;
        this.label = label;
    }

    @Override
    public String toString() {
        return "InstalledAppInfo{" + packageName + ", " + apkPath + "}";
    }
}
