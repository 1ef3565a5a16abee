// Plain stand-in for the virtual-app engine, which can't be had.
package com.elrozo.virtual.server.pm;

/**
 * What the virtual space knows about one installed package. A snapshot: changing it changes
 * nothing in the registry.
 */
public class PackageSetting {
    /** The app mode: 1 when the package runs from the device app's installed APK, 0 when from a copy. */
    public int appMode;

    public String packageName;
    public String label;
    public String apkPath;
    public long versionCode;
    public String versionName;
    public int flags;
    public long installTime;
    public int[] userIds;

    public PackageSetting() {
    }

    public static PackageSetting from(VirtualRegistry.Record r) {
        PackageSetting s = new PackageSetting();
        s.appMode = r.appMode;
        s.packageName = r.packageName;
        s.label = r.label;
        s.apkPath = r.apkPath;
        s.versionCode = r.versionCode;
        s.versionName = r.versionName;
        s.flags = r.flags;
        s.installTime = r.installTime;
        s.userIds = new int[r.users.size()];
        int i = 0;
        for (int id : r.users) {
            s.userIds[i++] = id;
        }
        return s;
    }
}
