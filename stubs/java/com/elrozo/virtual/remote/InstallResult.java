// Plain stand-in for the virtual-app engine, which can't be had.
package com.elrozo.virtual.remote;

/**
 * The outcome of VirtualCore.installPackage(path, flags).
 */
public class InstallResult {
    /** True when the package is now installed. */
    public boolean a;
    /** True when it replaced an installed version. */
    public boolean b;
    /** The package name, when the APK could be read. */
    public String c;
    /** Why the install failed; null on success. */
    public String d;

    public static InstallResult success(String packageName, boolean update) {
        InstallResult r = new InstallResult();
        r.a = true;
        r.b = update;
        r.c = packageName;
        return r;
    }

    public static InstallResult failure(String packageName, String error) {
        InstallResult r = new InstallResult();
        r.a = false;
        r.c = packageName;
        r.d = error;
        return r;
    }

    @Override
    public String toString() {
        return a ? "InstallResult{ok " + c + (b ? " (update)" : "") + "}" : "InstallResult{failed " + c + ": " + d + "}";
    }
}
