// Plain stand-in for the virtual-app engine, which can't be had.
package com.elrozo.virtual.remote;

/**
 * The outcome of VirtualCore.installPackage(path, flags).
 */
public class InstallResult {
    /** True when the package is now installed. */
    public boolean isSuccess;
    /** True when it replaced an installed version. */
    public boolean isUpdate;
    /** The package name, when the APK could be read. */
    public String packageName;
    /** Why the install failed; null on success. */
    public String error;

    public static InstallResult success(String packageName, boolean update) {
        InstallResult r = new InstallResult();
        r.isSuccess = true;
        r.isUpdate = update;
        r.packageName = packageName;
        return r;
    }

    public static InstallResult failure(String packageName, String error) {
        InstallResult r = new InstallResult();
        r.isSuccess = false;
        r.packageName = packageName;
        r.error = error;
        return r;
    }

    @Override
    public String toString() {
        return isSuccess ? "InstallResult{ok " + packageName + (isUpdate ? " (update)" : "") + "}" : "InstallResult{failed " + packageName + ": " + error + "}";
    }
}
