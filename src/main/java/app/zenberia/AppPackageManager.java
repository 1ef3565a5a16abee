/*
 * Acts as a singleton front end that forwards app-list work to the ZenbeRiaView selected by mode
 * and keeps other stores in step. Two FutureTasks preload data off the calling thread.
 * launchAppsTask refreshes the view and marks it loaded. allInstalledAppsTask gathers each virtual
 * user's installed apps and feeds them to SystemInstalledAppManager, and to the view only if it is
 * already loaded. The WithTimeout getters block on these futures and fall back to the view's
 * current lists. Package add and remove events update the system list, recommendations and
 * download groups, and each change is announced to listeners on a posted runnable.
 */
package app.zenberia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.config2.ChannelConfig;
import app.download4.DownloadManager;
import app.log.Logger;
import app.plugin.launch.VirtualAppManager;
import app.report2.StatisticsReporter;
import app.util.AppUtils;
import app.util.ThreadUtils;
import app.util2.HostAppChecker;

import app.virtual.helper.callback.Callback;
import virtualcore.user.VirtualUsers;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.remote.InstalledAppInfo;
import com.elrozo.virtual.server.pm.PackageSetting;
import com.talrobex.gallara.application.SuperBoostApplication;
import com.talrobex.gallara.zenberia.model.AppItemModel;
import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Forwards list operations to the ZenbeRiaView chosen by mode, and posts every AppListener
 * callback through ThreadUtils.post.
 */
public class AppPackageManager implements ZenbeRiaController {

    /**
     * 与插件包名的前缀
     */
    public static final String PACKAGE_PREFIX = "com.talrobex.";

    /**
     * Source retention means the annotation is discarded when compiling and is absent from class
     * files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface  KeepSource {
    }

    /**
     * 表明最终app 是本地管理。
     */
    public static final int MODE_LOCAL = 1;

    /**
     * 表明最终app 是插件管理。
     */
    public static final int MODE_VIRTUAL = 2;

    /**
     * Reassigned by setMode; the FutureTasks and posted runnables read this field when they run,
     * so they use whichever view is current at that moment.
     */
    public ZenbeRiaView manager;

    public int mode;

    /**
     * addListener refuses null and duplicates.
     */
    public List<AppListener> listeners = new ArrayList<>();

    // 异步线程执行app列表处理
    public FutureTask<List<AppItemModel>> launchAppsTask = new FutureTask(new Callable<List<AppItemModel>>() {
        @Override
        public List<AppItemModel> call() throws Exception {
            // A FutureTask runs its body once. setLoaded(true) comes only after refresh, so code
            // that checks isLoaded loads into a view that has already been refreshed.
            long begin = System.currentTimeMillis();
            manager.refresh();
            manager.setLoaded(true);
            Logger.debug("SuperBoostApplication", "preloadLaunchAppsTask time : " + (System.currentTimeMillis() - begin));
            return manager.getLaunchApps();
        }
    });

    // 异步线程执行app列表处理
    public FutureTask<List<AppItemModel>> allInstalledAppsTask = new FutureTask(new Callable<List<AppItemModel>>() {
        @Override
        public List<AppItemModel> call() throws Exception {
            long begin = System.currentTimeMillis();
            // Fetched once and shared by the view and SystemInstalledAppManager.
            Callback<List<InstalledAppInfo>> virtualAppInfo = loadVirtualAppInfos();
            // If launchAppsTask has not yet marked the view loaded, only SystemInstalledAppManager
            // receives the apps.
            if (manager.isLoaded()) {
                loadInstalledApps(virtualAppInfo);
            }
            SystemInstalledAppManager.getInstance().loadInstalledApps(virtualAppInfo);
            // Makes isSuperBoostRunning return true.
            SystemInstalledAppManager.getInstance().setInitialized(true);
            Logger.debug("SuperBoostApplication", "preloadAllInstalledAppsTask time : " + (System.currentTimeMillis() - begin));
            return manager.getApps();
        }
    });

    public static boolean isZenbeRiaPackage(String packageName) {
        // Null or empty names are rejected before the prefix test.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        return packageName.startsWith(AppPackageManager.PACKAGE_PREFIX);
    }

    public volatile static AppPackageManager instance;

    /**
     * Each listener receives onPackageChanged with the given name.
     */
    private void notifyPackageChanged(final String pkgName) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                for (AppListener listener : listeners) {
                    listener.onPackageChanged(pkgName);
                }
            }
        });
    }

    /**
     * Starts in MODE_LOCAL, so the first view is ZenbeRiaAppList.getInstance().
     */
    public AppPackageManager() {
        mode = MODE_LOCAL;
        manager = createManager();
    }

    public static AppPackageManager getInstance() {
        if (instance == null) {
            synchronized (AppPackageManager.class) {
                if (instance == null) {
                    instance = new AppPackageManager();
                }
            }
        }

        return instance;
    }

    /**
     * Each listener gets the launch apps as read when the runnable runs, not when this method is
     * called.
     */
    private void notifyAppsChanged() {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                for (AppListener listener : listeners) {
                    listener.onAppsLoaded(manager.getLaunchApps());
                }
            }
        });
    }

    @Override
    public List<AppItemModel> getApps() {
        return manager.getApps();
    }

    /**
     * 获取所有应用
     */
    public List<AppItemModel> getAllAppsWithTimeout() {
        try {
            // Blocks for up to 30 seconds. If preloadAllInstalledApps never ran, this waits the
            // full timeout; on any failure the view's current apps are returned.
            return allInstalledAppsTask.get(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return manager.getApps();
    }

    public ZenbeRiaView createManager() {
        // Any mode other than the two constants throws IllegalArgumentException.
        if (mode == MODE_LOCAL) {
            return ZenbeRiaAppList.getInstance();
        } else if (mode == MODE_VIRTUAL) {
            return NullDualAppManager.getInstance();
        } else {
            throw  new IllegalArgumentException("there is no " + mode + " mode");
        }
    }

    @NonNull
    public Callback<List<InstalledAppInfo>> loadVirtualAppInfos() {
        // Keyed by user id; with null or no users the result is an empty callback, never null.
        Callback<List<InstalledAppInfo>> callback = new Callback<>();
        int[] users = VirtualUsers.getUserIds();
        if (users != null && users.length > 0) {
            for (int i = 0; i < users.length; i++) {
                callback.put(users[i], VirtualCore.get().getInstalledApps(users[i], 0));
            }
        }
        return callback;
    }

    public boolean isManagerReady() {
        return manager.isLoaded();
    }

    public boolean isSuperBoostRunning() {
        return SystemInstalledAppManager.getInstance().isInitialized();
    }

    /**
     * 满足渠道条件时加载虚拟空间已安装应用
     */
    public void preloadLaunchAppsIfEnabled() {
        // Skipped for the boost channel and for channels not in CHANNELS. Otherwise it does the
        // view half of allInstalledAppsTask on the caller's thread.
        if (ChannelConfig.isBoostChannel()) {
            return;
        }
        if (!ChannelConfig.CHANNELS.contains(ChannelConfig.currentChannel)) {
            return;
        }
        Callback<List<InstalledAppInfo>> virtualAppInfos = loadVirtualAppInfos();
        if (manager.isLoaded()) {
            loadInstalledApps(virtualAppInfos);
        }
    }

    /**
     * 移除宿主中已不存在的关联应用
     */
    public void removeUninstalledApps() {
        // Skipped unless HostAppChecker is enabled and the manager passes isLoaded.
        if (!HostAppChecker.isEnabled()) {
            return;
        }
        if (!manager.isLoaded()) {
            return;
        }
        // Matches are collected first and then removed, with each removal posted by
        // removeVirtualApp.
        List<AppItemModel> unInstalls = new ArrayList<>();
        List<AppItemModel> apps = manager.getLaunchApps();
        for (AppItemModel item : apps) {
            // The add-symbol entry is not a real app and is never removed.
            if (item.isAddSymbol) {
                continue;
            }
            PackageSetting setting = VirtualCore.get().getPackageSetting(item.pkgName);
            if (setting != null) {
                // An entry is dropped only when its PackageSetting exists, its appMode is 1 and the
                // package is not installed on the device.
                if (setting.appMode == 1) {
                    if (!AppUtils.isPackageInstalled(item.pkgName)) {
                        unInstalls.add(item);
                    }
                }
            }
        }
        for (AppItemModel appItemModel : unInstalls) {
            removeVirtualApp(appItemModel);
        }
    }

    public void preloadAllInstalledApps() {
        Logger.debug("Superboost", "get sys installed app list");
        // A FutureTask runs only once, so later calls do not reload the list.
        ThreadUtils.execute(allInstalledAppsTask);
    }

    public void preloadLaunchApps() {
        ThreadUtils.execute(launchAppsTask);
    }

    public void addListener(AppListener listener) {
        if (listener == null) {
            return;
        }

        if (!listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(AppListener listener) {
        if (listener == null) {
            return;
        }

        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void setMode(int mode) {
        // mode is set before createManager, so an invalid value changes mode and throws while
        // manager keeps the previous view.
        this.mode = mode;
        manager = createManager();
    }

    public void removeAppAt(int position) {
        // A position with no app gives null, which removeVirtualApp ignores. setMode changes the
        // mode.
        AppItemModel app = getAppItem(position);
        removeVirtualApp(app);
    }

    @Override
    public List<AppItemModel> getLaunchApps() {
        return manager.getLaunchApps();
    }

    public List<AppItemModel> getLaunchAppsWithTimeout() {
        // Same pattern with a 10-second limit, falling back to the view's launch apps.
        try {
            return launchAppsTask.get(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        return manager.getLaunchApps();
    }

    @Override
    public void moveApp(int from, int to) {
        manager.moveApp(from, to);
    }

    @Override
    public void onPackageRemoved(String pkgName) {
        // All stores are cleared synchronously; both notifications are posted afterwards.
        SystemInstalledAppManager.getInstance().removeByPkg(pkgName);
        manager.onPackageRemoved(pkgName);
        DownloadManager.getInstance().deleteGroup(pkgName, null);
        RecommendAppManager.getInstance().removeApp(pkgName);
        notifyAppsChanged();
        notifyPackageChanged(pkgName);
    }

    @Override
    public void onPackageAdded(String pkgName) {
        // A package missing from the device is ignored silently, and no listener is notified here.
        RecommendAppManager.getInstance().addRecommendApp(pkgName);
        try {
            PackageInfo packageInfo = SuperBoostApplication.getInstance().getPackageManager().getPackageInfo(pkgName, 0);
            SystemInstalledAppManager.getInstance().addIfEligible(packageInfo, null);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public AppItemModel findApp(String pkgName) {
        return manager.findApp(pkgName);
    }

    @Override
    public void saveAppList() {
        manager.saveAppList();
    }

    @Override
    public void loadInstalledApps(Callback<List<InstalledAppInfo>> callback) {
        // The loaded list is persisted and then announced.
        manager.loadInstalledApps(callback);
        manager.saveAppList();
        notifyAppsChanged();
    }

    @Override
    public void addApp(AppItemModel item) {
        // A single item goes through notifyInstallDone, so it is saved and announced on a posted
        // runnable.
        List<AppItemModel> items = new ArrayList<>();
        items.add(item);
        notifyInstallDone(items);
    }

    @Override
    public void saveApps(List<AppItemModel> items, boolean cleared) {
        manager.saveApps(items, cleared);
    }

    @Override
    public AppItemModel renameApp(int pos, String label) {
        AppItemModel item = manager.renameApp(pos, label);
        // Every rename posts an onAppsLoaded.
        notifyAppsChanged();
        return item;
    }

    @Override
    public boolean isAddSymbolAt(int position) {
        return manager.isAddSymbolAt(position);
    }

    public void removeVirtualApp(final AppItemModel appItem) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // A null item is ignored inside the runnable.
                if (appItem != null) {
                    appItem.installed = false;
                    manager.removeItem(appItem);
                    DownloadManager.getInstance().deleteGroup(appItem.getPackageName(), null);
                    VirtualAppManager.getInstance().stopApp(appItem.getPackageName(), appItem.userId);
                    saveAppList();
                    // The item is marked uninstalled in the system list only when no other entry
                    // for the same package remains, for example one under another userId.
                    if (!manager.containsPackage(appItem.pkgName)) {
                        SystemInstalledAppManager.getInstance().markUninstalled(appItem);
                    }
                    notifyAppsChanged();
                    StatisticsReporter.getInstance().sendStatisticWithExtra("app_install", "uninstall_vapp", appItem.getStatisPkgName(), false);
                }
            }
        });
    }

    private void notifyInstallDone(final List<AppItemModel> apps) {
        Logger.debug("VaPkgManager", "install done size " + apps.size());
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Persists the items and announces them, then fires onInstallDone to every
                // listener after onAppsLoaded.
                if (apps != null && !apps.isEmpty()) {
                    SystemInstalledAppManager.getInstance().markInstalled(apps);
                }
                saveApps(apps, false);
                manager.saveAppList();
                notifyAppsChanged();
                for (AppListener listener : listeners) {
                    listener.onInstallDone();
                }
            }
        });
    }

    @Override
    public AppItemModel getAppItem(int pos) {
        return manager.getAppItem(pos);
    }

    /**
     * 添加新应用到加速箱
     */
    public void addNewApp(NewAppAddItemModel item) {
        // Builds an installed entry for user 0 and adds it through the singleton rather than
        // through this instance.
        AppItemModel appItemModel = new AppItemModel();
        appItemModel.appName = item.appName;
        appItemModel.pkgName = item.packageName;
        appItemModel.isAddSymbol = false;
        appItemModel.iconUrl = item.iconUrl;
        appItemModel.installed = true;
        appItemModel.userId = 0;
        AppPackageManager.getInstance().addApp(appItemModel);
    }

    public interface AppListener {
        /** A device package was removed (or a cloned app's state changed). */
        void onPackageChanged(String pkgName);

        /** The grid's list, after any change. */
        void onAppsLoaded(List<AppItemModel> items);

        /**
         * Default no-op, so listeners override it only when they need it.
         */
        default void onInstallDone() {
        }
    }
}
