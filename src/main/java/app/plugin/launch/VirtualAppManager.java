package app.plugin.launch;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import app.zenberia.AppSettings;
import app.hook.CloneBlacklistCallback;
import app.util.ThreadUtils;
import app.log.Logger;
import app.util2.ProcessUtil;
import app.util2.crash.CrashReporter;
import app.report2.StatisticsReporter;
import app.virtual.core.client.VirtualHost;
import app.virtual.engine.model.abi.AbiUtils;
import app.virtual.model.core.CrashCallback;
import app.virtual.model.pm.PluginManager;
import app.virtual.model.pm.VirtualPackageManager;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.server.pm.PackageSetting;
import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;
import com.talrobex.gallara.ui.AppUninstallReceiver;

import java.util.Arrays;
import java.util.List;

/**
 * Main-process entry point for installing, launching, updating and removing apps inside
 * VirtualCore. Outcomes reach callers through InstallCallback.
 */
public class VirtualAppManager {
    // 单例实例
    public static volatile VirtualAppManager instance;
    public static final List<String> restrictedPackages = Arrays.asList(
            "com.whatsapp",
            "com.instagram.android"
    );

    public VirtualAppManager() {
    }

    // 获取单例实例的方法
    public static VirtualAppManager getInstance() {
        // Double-checked locking. The volatile field makes a fully built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (VirtualAppManager.class) {
                if (instance == null) {
                    instance = new VirtualAppManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Nothing is set up in a sub-process.
        if (ProcessUtil.isSubProcess()) {
            return;
        }
        // Any Throwable is reported rather than rethrown, so the caller's start-up continues.
        try {
            VirtualCore.get().startup(context, new HostLibConfig());
            VirtualCore.get().initialize(new CloneBlacklistCallback(VirtualCore.get()));
        } catch (Throwable e) {
            e.printStackTrace();
            CrashReporter.getInstance().uncaughtException(null, e);
        }
    }

    public void setUpCrashHandling() {
        if (ProcessUtil.isSubProcess()) {
            return;
        }
        final VirtualCore core = VirtualCore.get();
        core.waitForEngine();
        // The crash callback is installed only when isServerProcess() or isClonedAppProcess()
        // holds.
        if (core.isServerProcess() || core.isClonedAppProcess()) {
            core.setCrashCallback(new CrashCallback() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    // Fatal crashes are reported with code 20000, the current package, its version
                    // and the ABI width (none while no process info is bound), then the process exits.
                    VirtualHost host = VirtualHost.get();
                    CrashReporter.getInstance().report(e, 20000, host == null ? null : host.getCurrentPackage(), host == null ? null : host.getCurrentPackageVersion(), AbiUtils.is64Bit() ? "64" : "32");
                    // This has to run before System.exit(0), which ends the process right after.
                    if (VirtualHost.get() != null && "com.whatsapp".equals(VirtualHost.get().getCurrentPackage())) {
                        VirtualCore.get().stopPackage("com.whatsapp", -1);
                    }
                    System.exit(0);
                }

                @Override
                public void onError(Throwable e) {
                    // Non-fatal errors use code 10000. When isServerProcess() holds, the host
                    // package and version "16" are reported instead of the current app's.
                    if (core.isServerProcess()) {
                        CrashReporter.getInstance().report(e, 10000, "com.talrobex.gallara", "16", AbiUtils.is64Bit() ? "64" : "32");
                    } else {
                        VirtualHost host = VirtualHost.get();
                        CrashReporter.getInstance().report(e, 10000, host == null ? null : host.getCurrentPackage(), host == null ? null : host.getCurrentPackageVersion(), AbiUtils.is64Bit() ? "64" : "32");
                    }
                }
            });
        }

        if (core.isMainProcess()) {
            registerUninstallReceiver();
        }
    }

    private void registerUninstallReceiver() {
        IntentFilter uninstallFilter = new IntentFilter();
        uninstallFilter.addAction(Intent.ACTION_PACKAGE_ADDED); // 应用安装广播
        uninstallFilter.addAction(Intent.ACTION_PACKAGE_REMOVED); // 卸载广播
        // Package broadcasts carry a package: URI. Without this data scheme the filter would match
        // none of them.
        uninstallFilter.addDataScheme("package");
        VirtualCore.get().getContext().registerReceiver(new AppUninstallReceiver(), uninstallFilter);
    }

    /**
     * Returns true when isAppInstalled() does not know the package, or when the server version is
     * above the installed versionCode. Returns false when the model, the setting or the package
     * info is missing. Example: server 12 over local 11 gives true, and equal versions give false.
     */
    public boolean needsUpdate(final String packageName, int userId, NewAppAddItemModel model) {
        if (!VirtualCore.get().isAppInstalled(packageName)) {
            return true;
        }

        // 如果model 或者 是 setting为空则返回false
        PackageSetting setting = VirtualCore.get().getPackageSetting(packageName);
        if (model == null || setting == null) {
            return false;
        }

        PackageInfo packageInfo = VirtualPackageManager.getInstance().getPackageInfo(packageName, 0, 0);
        if (packageInfo == null) {
            Logger.warn("VaManager", "va packageInfo is null " + packageName);
            return false;
        }

        Logger.debug("FileDownloaderManager", "本地应用版本号：" + packageInfo.versionCode + ";服务器版本号为：" + model.version);
        // 如果服务器版本号 大于 本地版本号，则返回true
        if (model.version > packageInfo.versionCode) {
            return true;
        }

        return false;
    }

    public void installApp(final String packageName, boolean is64bit, final InstallCallback callback) {
        // install flags passed to VirtualCore
        final int flags = is64bit ? VirtualCore.FLAG_UPDATE_IF_EXIST : VirtualCore.FLAG_COMPARE_VERSION;

        // The install runs off the main thread. The callback is posted back to the main thread,
        // and a null result counts as failure.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                InstallResult installResult = VirtualCore.get().installPackage(packageName, flags);
                if (callback != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (installResult != null && installResult.isSuccess) {
                                notifySuccess(callback);
                            } else {
                                notifyFailure(callback);
                            }
                        }
                    });
                }
            }
        });
    }

    public void installAppForced(final String packageName, boolean is64bit, final InstallCallback callback) {
        // install flags passed to VirtualCore
        final int flags = is64bit ? 44 : 40;

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                InstallResult installResult = VirtualCore.get().installPackage(packageName, flags);
                if (callback != null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (installResult != null && installResult.isSuccess) {
                                notifySuccess(callback);
                            } else {
                                notifyFailure(callback);
                            }
                        }
                    });
                }
            }
        });
    }

    public void uninstallApp(final String packageName) {
        VirtualCore.get().uninstallPackage(packageName);
    }

    // 启动应用
    public void launchApp(final String packageName, final int userId, final InstallCallback callback) {
        // An unknown package fails at once, with the failure posted to the main thread.
        if (!VirtualCore.get().isAppInstalled(packageName)) {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    notifyFailure(callback);
                }
            });
            return;
        }

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // A null from getLaunchIntent() fails the launch before any statistic is sent. This
                // failure and the outcomes below are delivered on the background thread.
                if (VirtualCore.get().getLaunchIntent(packageName, userId) == null) {
                    notifyFailure(callback);
                    return;
                }

                boolean isSuccess = PluginManager.getLauncher().launch(userId, packageName, false);
                // The user id is reported one-based, so user 0 is sent as "1".
                String[] params = new String[]{packageName, String.valueOf(userId + 1)};
                StatisticsReporter.getInstance().sendStatistic("launch", "launch", false);
                // Exactly one ABI event is sent: the plugin event when needs32BitAddon() holds,
                // otherwise one chosen by the host's ABI.
                if (VirtualCore.get().needs32BitAddon(packageName)) {
                    StatisticsReporter.getInstance().sendStatisticWithArray("launch", "launch_32bit_plugin", params, false);
                } else {
                    if (AbiUtils.is64Bit()) {
                        StatisticsReporter.getInstance().sendStatisticWithArray("launch", "launch_64bit", params, false);
                    } else {
                        StatisticsReporter.getInstance().sendStatisticWithArray("launch", "launch_32bit", params, false);
                    }
                }
                if (isSuccess) {
                    StatisticsReporter.getInstance().sendStatisticWithArray("launch", "launch_success", params, false);
                    notifySuccess(callback);
                } else {
                    StatisticsReporter.getInstance().sendStatisticWithArray("launch", "launch_failure", params, false);
                    notifyFailure(callback);
                }
            }
        });

        // 记录进入应用的次数
        AppSettings.incrementEnterAppCount();
    }

    // 停止应用并从该用户的虚拟空间卸载
    public void stopApp(String packageName, int userId) {
        VirtualCore.get().uninstallPackageAsUser(packageName, userId);
    }

    // 检查应用是否需要更新
    public boolean checkNeedsUpdate(String packageName, int userId) {
        // The model is null here, so an installed package always yields false. Only a package
        // unknown to isAppInstalled() yields true.
        return needsUpdate(packageName, userId, null);
    }

    // 检查应用是否被支持
    public boolean isSupported(String packageName, int userId) {
        return false;
    }

    // 安装回调接口
    public interface InstallCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * A null callback is ignored, here and in notifyFailure.
     */
    public void notifySuccess(InstallCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void notifyFailure(InstallCallback callback) {
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * A null or empty name returns false. Otherwise the result is true only when needs32BitAddon()
     * holds and is32BitAddonInstalled() does not.
     */
    public boolean needs32BitAddonInstall(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (VirtualCore.get().needs32BitAddon(packageName)) {
            return !VirtualCore.get().is32BitAddonInstalled();
        }
        return false;
    }
}
