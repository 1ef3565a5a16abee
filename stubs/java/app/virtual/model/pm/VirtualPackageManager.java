// Plain stand-in for the virtual-app engine, which can't be had.
// Also known to the app as app.virtual.core.client.pm.PackageInfoProvider and
// virtualcore.pm.FirebaseRemoteConfigHelper (getInstance().getPackageInfo).
package app.virtual.model.pm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.server.pm.VirtualRegistry;

import java.io.File;

/**
 * Package info of packages installed in the virtual space.
 */
public class VirtualPackageManager {
    private static final VirtualPackageManager INSTANCE = new VirtualPackageManager();

    private VirtualPackageManager() {
    }

    public static VirtualPackageManager getInstance() {
        return INSTANCE;
    }

    /**
     * The package's info as installed for userId, read from the APK it runs from; null when it is
     * not installed for that user. When the APK cannot be read, the registry's name and version.
     */
    @SuppressWarnings("deprecation")
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        Context ctx = VirtualCore.get().getContext();
        if (ctx == null) {
            return null;
        }
        VirtualRegistry registry = VirtualRegistry.get(ctx);
        if (!registry.isInstalled(packageName, userId)) {
            return null;
        }
        VirtualRegistry.Record r = registry.getPackage(packageName);
        PackageManager pm = ctx.getPackageManager();
        PackageInfo info = null;
        try {
            if (r.appMode == 1) {
                info = pm.getPackageInfo(packageName, flags);
            }
            if (info == null && r.apkPath != null && new File(r.apkPath).isFile()) {
                info = pm.getPackageArchiveInfo(r.apkPath, flags);
                if (info != null && info.applicationInfo != null) {
                    info.applicationInfo.sourceDir = r.apkPath;
                    info.applicationInfo.publicSourceDir = r.apkPath;
                }
            }
        } catch (Throwable ignored) {
            info = null;
        }
        if (info == null || !packageName.equals(info.packageName)) {
            info = new PackageInfo();
            info.packageName = r.packageName;
            info.versionName = r.versionName;
            if (Build.VERSION.SDK_INT >= 28) {
                info.setLongVersionCode(r.versionCode);
            } else {
                info.versionCode = (int) r.versionCode;
            }
        }
        return info;
    }
}
