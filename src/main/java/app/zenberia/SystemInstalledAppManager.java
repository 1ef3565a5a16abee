/*
 * Collects apps installed on the device into a map keyed by package name, with one AppItemModel
 * per package. loadInstalledApps walks every installed package and passes those in PRIORITY_PKGS,
 * or those accepted by isLaunchableUserApp, to addApp. addApp builds models per user from the
 * callback and hands them to putApp, which keeps the first model stored for a package.
 * markInstalled, markUninstalled and the remove methods then change or drop entries, each under
 * the map's own lock. The initialized flag is only stored and read; setInitialized is what changes
 * it.
 */
package app.zenberia;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.log.Logger;
import app.virtual.GoogleServicesHelper;
import app.virtual.helper.callback.Callback;

import com.elrozo.virtual.remote.InstalledAppInfo;
import com.talrobex.gallara.application.SuperBoostApplication;
import com.talrobex.gallara.zenberia.model.AppItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemInstalledAppManager {
    private static final String TAG = "SystemInstalledAppManager";
    /**
     * Maps package name to model. It holds one entry per package even when several users have that
     * package.
     */
    private final Map<String, AppItemModel> installedApps = new HashMap<>();

    /**
     * Changed only through setInitialized; loadInstalledApps leaves it alone.
     */
    private volatile boolean initialized ;
    private static volatile SystemInstalledAppManager instance;
    /**
     * Packages in this list skip the isLaunchableUserApp checks in loadInstalledApps. addApp still
     * requires them to have a source dir.
     */
    private static final List<String> PRIORITY_PKGS = new ArrayList<>();
    private static final String OWN_PACKAGE_PREFIX = "com.talrobex.";

    public static SystemInstalledAppManager getInstance() {
        if (null == instance) {
            synchronized (SystemInstalledAppManager.class) {
                if (null == instance) {
                    instance = new SystemInstalledAppManager();
                }
            }

        }
        return instance;
    }

    static {
        PRIORITY_PKGS.add("com.tencent.mobileqq");
        PRIORITY_PKGS.add("com.tencent.qqlite");
        PRIORITY_PKGS.add("com.tencent.mm");
        PRIORITY_PKGS.add("com.facebook.katana");
        PRIORITY_PKGS.add("com.facebook.lite");
        PRIORITY_PKGS.add("com.facebook.orca");
        PRIORITY_PKGS.add("com.facebook.mlite");
        PRIORITY_PKGS.add("com.instagram.android");
        PRIORITY_PKGS.add("com.whatsapp");
        PRIORITY_PKGS.add("com.immomo.momo");
        PRIORITY_PKGS.add("com.twitter.android");
        PRIORITY_PKGS.add("com.kakao.talk");
        PRIORITY_PKGS.add("com.snapchat.android");
        PRIORITY_PKGS.add("jp.naver.line.android");
        PRIORITY_PKGS.add("com.google.android.youtube");
        PRIORITY_PKGS.add("com.google.android.gm");
        PRIORITY_PKGS.add("com.android.chrome");
        PRIORITY_PKGS.add("com.google.android.apps.plus");
        PRIORITY_PKGS.add("com.google.android.apps.photos");
        PRIORITY_PKGS.add("com.zing.zalo");
    }

    /**
     * Returns the live map, not a copy. Iterate it only while holding its lock, since putApp and
     * removeApp change it under that lock.
     */
    public Map<String, AppItemModel> getInstalledApps() {
        return installedApps;
    }


    /**
     * Applies the same filter loadInstalledApps uses for ordinary packages, but to one package.
     * Priority packages get no bypass here.
     */
    public void addIfEligible(PackageInfo packageInfo, Callback<List<InstalledAppInfo>> installedApps){

            if (isLaunchableUserApp(packageInfo)) {
                addApp(packageInfo, installedApps);
            }
    }



    public void loadInstalledApps(Callback<List<InstalledAppInfo>> installedApps) {
        Logger.log(TAG, "initSystemInstalledAppList start");
        Intent launcher = new Intent(Intent.ACTION_MAIN, null);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A null or empty result leaves the map as it is. Nothing is cleared first, so entries
        // from earlier loads remain.
        List<PackageInfo> installedAppInfos = SuperBoostApplication.getInstance().
                getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        if (installedAppInfos!= null && !installedAppInfos.isEmpty()) {
            for (PackageInfo packageInfo : installedAppInfos) {
                String packageName = packageInfo.packageName;
                // Priority packages are added even when they are system apps or have no launch
                // intent.
                if (PRIORITY_PKGS.contains(packageName)) {
                    addApp(packageInfo, installedApps);
                } else if (isLaunchableUserApp(packageInfo)) {
                    addApp(packageInfo, installedApps);
                }
            }
        }
        // The logged size counts the whole map, including entries from earlier calls.
        Logger.log(TAG, "initSystemInstalledAppList end " + this.installedApps.size());

    }

    /**
     * Keeps the entry but flags it not installed. An unknown package is ignored.
     */
    public void markUninstalled(final AppItemModel appItem) {
        synchronized (installedApps) {
            AppItemModel existAppItem = installedApps.get(appItem.pkgName);
            if (existAppItem != null) {
                existAppItem.installed = false;
            }
        }
    }


    public void removeApp(AppItemModel app) {
        if (app == null) {
            return;
        }
        synchronized (installedApps) {
            if (installedApps.get(app.pkgName) == null) {
                return;
            }
            installedApps.remove(app.pkgName);
        }
    }

    /**
     * Wraps the name in a blank model only because removeApp looks entries up by pkgName.
     */
    public void removeByPkg(String pkg) {
        AppItemModel app = new AppItemModel();
        app.pkgName = pkg;
        removeApp(app);
    }


    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Prefers publicSourceDir and falls back to sourceDir; if both are null, nothing is stored.
     * With no callback data, it stores one model with installed false and user 0. Otherwise it
     * builds a model for each user index, marked installed when that user's list holds the
     * package. Because putApp keeps the first entry, only the first user's model is kept, and none
     * if the package was already stored.
     */
    public void addApp(PackageInfo info, Callback<List<InstalledAppInfo>> installedApps) {
        String sourceDir = info.applicationInfo.publicSourceDir != null ? info.applicationInfo.publicSourceDir
                : info.applicationInfo.sourceDir;
        if (sourceDir == null) {
            return;
        }
        if (installedApps == null || installedApps.size() == 0) {
            putApp(new AppItemModel(info, false, 0));
        } else {
            for (int i = 0; i < installedApps.size(); i++) {
                int userId = installedApps.userIdAt(i);
                List<InstalledAppInfo> selectApps = installedApps.appsFor(userId);
                boolean isInstalled = hasPkgInList(selectApps, info.packageName);
                putApp(new AppItemModel(info, isInstalled, userId));
            }
        }
    }

    /**
     * Returns false for an empty name or a null or empty list. Otherwise it scans the list
     * linearly by package name.
     */
    private boolean hasPkgInList(List<InstalledAppInfo> selectApps, String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        if (selectApps == null || selectApps.isEmpty()) {
            return false;
        }
        for (InstalledAppInfo info : selectApps) {
            if (TextUtils.equals(pkgName, info.packageName)) {
                return true;
            }
        }
        return false;
    }

    public AppItemModel getApp(String pkgName) {
        synchronized (installedApps) {
            return installedApps.get(pkgName);
        }
    }

    /**
     * Ignores null and never replaces an existing entry, so an older model for a package stays
     * until removeApp drops it.
     */
    public void putApp(AppItemModel app) {
        if (app == null) {
            return;
        }
        synchronized (installedApps) {
            if (installedApps.get(app.pkgName) != null) {
                return;
            }
            installedApps.put(app.pkgName, app);
        }
    }

    /**
     * Rejects system and updated system apps, this app itself, packages in either
     * GoogleServicesHelper list, and names starting with OWN_PACKAGE_PREFIX. Of the rest, only
     * packages with a launch intent pass. The package manager query runs last, after the cheaper
     * checks.
     */
    public boolean isLaunchableUserApp(PackageInfo packageInfo) {
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            return false;
        }
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            return false;
        }
        if (TextUtils.equals(packageInfo.packageName, SuperBoostApplication.getInstance().getPackageName())) {
            return false;
        }
        if (GoogleServicesHelper.trustedPackages.contains(packageInfo.packageName)) {
            return false;
        }
        if (GoogleServicesHelper.gmsPackages.contains(packageInfo.packageName)) {
            return false;
        }
        if (packageInfo.packageName.startsWith(OWN_PACKAGE_PREFIX)) {
            return false;
        }
        if (SuperBoostApplication.getContext().getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) != null) {
            return true;
        }
        return false;
    }


    /**
     * For each recommended model whose package is in the map, sets installed and copies its userId
     * onto the stored entry. Unknown packages are skipped.
     */
    public void markInstalled(List<AppItemModel> recommendApps) {
        if (recommendApps == null || recommendApps.isEmpty()) {
            return;
        }
        synchronized (installedApps) {
            for (AppItemModel recApp : recommendApps) {
                AppItemModel app = installedApps.get(recApp.pkgName);
                if (app != null) {
                    app.installed = true;
                    app.setUserId(recApp.userId);
                }
            }
        }
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
