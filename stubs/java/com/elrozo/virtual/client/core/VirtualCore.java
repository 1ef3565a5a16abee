// Plain stand-in for the virtual-app engine, which can't be had.
// Also known to the app as app.virtual.core.VirtualCore (getCore()).
package com.elrozo.virtual.client.core;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import app.virtual.engine.model.abi.AbiUtils;
import app.virtual.engine.model.launch.AppLauncher;
import app.virtual.model.core.CrashCallback;
import app.virtual.model.core.LibConfig;

import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.remote.InstalledAppInfo;
import com.elrozo.virtual.server.pm.PackageSetting;
import com.elrozo.virtual.server.pm.VirtualRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The engine's entry point. This stand-in runs no cloned code: it keeps a registry of the packages
 * installed in the virtual space (per virtual user, in the app's files dir), and "launching" one
 * starts the device's launch intent for that package.
 */
public final class VirtualCore {

    /** The host activity that launcher shortcuts open. */
    public static final String SHORTCUT_ACTIVITY = "com.talrobex.gallara.util.ShortcutHandleActivity";
    /** Extras of a shortcut intent, read by the host's shortcut activity. */
    public static final String EXTRA_USER_ID = "_VA_|_user_id_";
    public static final String EXTRA_URI = "_VA_|_uri_";
    public static final String EXTRA_SPLASH = "_VA_|_splash_";

    /** Install flags of installPackage(path, flags). */
    public static final int FLAG_TERMINATE_IF_EXIST = 1 << 1;
    public static final int FLAG_UPDATE_IF_EXIST = 1 << 2;
    public static final int FLAG_COMPARE_VERSION = 1 << 3;
    public static final int FLAG_IGNORE_NEW_VERSION = 1 << 4;

    private static final VirtualCore INSTANCE = new VirtualCore();

    private volatile Context context;
    private volatile LibConfig config;

    private VirtualCore() {
    }

    public static VirtualCore get() {
        return INSTANCE;
    }

    public static VirtualCore getCore() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- start-up

    /** Starts the engine for the host. */
    public void startup(Context context, LibConfig config) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.config = config;
        registry();
    }

    /**
     * The host context given to startup(Context, LibConfig); before that, the running Application
     * if it can be found, else null.
     */
    public Context getContext() {
        Context c = context;
        if (c == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    c = (Context) app;
                }
            } catch (Throwable ignored) {
            }
        }
        return c;
    }

    /** The host's package: the config's, else the context's. */
    public String getHostPkg() {
        LibConfig cfg = config;
        String pkg = cfg != null ? cfg.getHostPackage() : null;
        if (TextUtils.isEmpty(pkg)) {
            Context c = getContext();
            pkg = c != null ? c.getPackageName() : null;
        }
        return pkg;
    }

    /** Waits until the engine can answer: here, loads the registry. */
    public void waitForEngine() {
        registry();
    }

    /**
     * Sets the callback told of crashes and engine errors. The stand-in runs no cloned code, so
     * it has none to tell.
     */
    public void setCrashCallback(CrashCallback callback) {
    }

    /** Lets cloned apps see this device package (no cloned code runs here, so nothing to do). */
    public void addVisiblePackage(String packageName) {
    }

    // ---------------------------------------------------------------- process checks

    /** True in the host's main process. */
    public boolean isMainProcess() {
        String name = processName();
        return name == null || !name.contains(":");
    }

    /** True in the engine's server process (":x"). */
    public boolean isServerProcess() {
        String name = processName();
        return name != null && name.endsWith(":x");
    }

    /** True in a process that runs a cloned app (":p" and a number). */
    public boolean isClonedAppProcess() {
        String name = processName();
        return name != null && name.matches(".*:p\\d+");
    }

    private static String processName() {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                String name = Application.getProcessName();
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
            } catch (Throwable ignored) {
            }
        }
        try {
            Object name = Class.forName("android.app.ActivityThread")
                    .getMethod("currentProcessName").invoke(null);
            if (name instanceof String && !((String) name).isEmpty()) {
                return (String) name;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    // ---------------------------------------------------------------- packages

    private VirtualRegistry registry() {
        return VirtualRegistry.get(getContext());
    }

    /** True when the package is installed in the virtual space for any user. */
    public boolean isAppInstalled(String packageName) {
        return registry().isInstalled(packageName);
    }

    /** The package's setting, or null when it is not installed. */
    public PackageSetting getPackageSetting(String packageName) {
        VirtualRegistry.Record r = registry().getPackage(packageName);
        return r == null ? null : PackageSetting.from(r);
    }

    /** The packages installed for userId, in install order. */
    public List<InstalledAppInfo> getInstalledApps(int userId, int flags) {
        List<InstalledAppInfo> list = new ArrayList<>();
        for (VirtualRegistry.Record r : registry().getPackages(userId)) {
            list.add(new InstalledAppInfo(r.packageName, r.apkPath, r.appMode, r.label));
        }
        return list;
    }

    /** The virtual users the package is installed for; empty when it is not installed. */
    public int[] getInstalledUsers(String packageName) {
        return registry().getUsers(packageName);
    }

    /**
     * Installs (or updates) the package of an APK for user 0. When the path is the source dir of an
     * app installed on the device, the package runs from that APK (mode 1); otherwise the path must
     * be an APK file, which is copied into the engine's dir (mode 0). An installed package is
     * replaced as the flags allow: FLAG_IGNORE_NEW_VERSION keeps it, FLAG_COMPARE_VERSION replaces
     * it by a higher version, else FLAG_TERMINATE_IF_EXIST refuses and FLAG_UPDATE_IF_EXIST
     * replaces.
     */
    public InstallResult installPackage(String path, int flags) {
        Context ctx = getContext();
        if (ctx == null) {
            return InstallResult.failure(null, "the engine has no context");
        }
        if (TextUtils.isEmpty(path)) {
            return InstallResult.failure(null, "no APK path");
        }
        PackageManager pm = ctx.getPackageManager();
        PackageInfo info = findDeviceApp(pm, path);
        int appMode = 1;
        if (info == null) {
            appMode = 0;
            if (!new File(path).isFile()) {
                return InstallResult.failure(null, "no APK file at " + path);
            }
            try {
                info = pm.getPackageArchiveInfo(path, 0);
            } catch (Throwable t) {
                info = null;
            }
            if (info == null || TextUtils.isEmpty(info.packageName)) {
                return InstallResult.failure(null, "not a readable APK: " + path);
            }
            if (info.applicationInfo != null) {
                info.applicationInfo.sourceDir = path;
                info.applicationInfo.publicSourceDir = path;
            }
        }
        String pkg = info.packageName;
        long version = versionCode(info);

        VirtualRegistry registry = registry();
        VirtualRegistry.Record old = registry.getPackage(pkg);
        boolean update = old != null && !old.users.isEmpty();
        if (update) {
            if ((flags & FLAG_IGNORE_NEW_VERSION) != 0) {
                return InstallResult.success(pkg, false);
            }
            if (!canUpdate(old.versionCode, version, flags)) {
                return InstallResult.failure(pkg, "not allowed to replace version " + old.versionCode
                        + " with " + version);
            }
        }

        String apkPath = path;
        File copyDir = new File(VirtualRegistry.engineDir(ctx), "app/" + pkg);
        if (appMode == 0) {
            // Named by version: a host may cache an APK's parsed info by its path (Robolectric does).
            File target = new File(copyDir, "base-" + version + ".apk");
            if (!target.getAbsolutePath().equals(new File(path).getAbsolutePath())) {
                try {
                    copyFile(new File(path), target);
                } catch (IOException ex) {
                    return InstallResult.failure(pkg, "could not copy the APK: " + ex.getMessage());
                }
            }
            apkPath = target.getAbsolutePath();
            if (old != null && old.appMode == 0 && old.apkPath != null && !old.apkPath.equals(apkPath)) {
                new File(old.apkPath).delete();
            }
        } else if (old != null && old.appMode == 0) {
            deleteTree(copyDir);
        }

        VirtualRegistry.Record r = new VirtualRegistry.Record();
        r.packageName = pkg;
        r.label = label(pm, info);
        r.apkPath = apkPath;
        r.appMode = appMode;
        r.versionCode = version;
        r.versionName = info.versionName;
        r.flags = flags;
        r.only32Bit = only32BitNativeCode(apkPath);
        r.installTime = System.currentTimeMillis();
        if (update) {
            r.users.addAll(old.users);
        } else {
            r.users.add(0);
        }
        registry.putPackage(r);
        return InstallResult.success(pkg, update);
    }

    private static boolean canUpdate(long installed, long incoming, int flags) {
        if ((flags & FLAG_COMPARE_VERSION) != 0 && installed < incoming) {
            return true;
        }
        if ((flags & FLAG_TERMINATE_IF_EXIST) != 0) {
            return false;
        }
        return (flags & FLAG_UPDATE_IF_EXIST) != 0;
    }

    /** The device package whose source dir is path, or null. */
    private static PackageInfo findDeviceApp(PackageManager pm, String path) {
        List<PackageInfo> all;
        try {
            all = pm.getInstalledPackages(0);
        } catch (Throwable t) {
            return null;
        }
        if (all == null) {
            return null;
        }
        for (PackageInfo p : all) {
            ApplicationInfo ai = p.applicationInfo;
            if (ai != null && (path.equals(ai.sourceDir) || path.equals(ai.publicSourceDir))) {
                return p;
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private static long versionCode(PackageInfo info) {
        if (Build.VERSION.SDK_INT >= 28) {
            return info.getLongVersionCode();
        }
        return info.versionCode;
    }

    private static String label(PackageManager pm, PackageInfo info) {
        if (info.applicationInfo != null) {
            try {
                CharSequence l = info.applicationInfo.loadLabel(pm);
                if (!TextUtils.isEmpty(l)) {
                    return l.toString();
                }
            } catch (Throwable ignored) {
            }
            if (!TextUtils.isEmpty(info.applicationInfo.nonLocalizedLabel)) {
                return info.applicationInfo.nonLocalizedLabel.toString();
            }
        }
        return info.packageName;
    }

    /** True when the APK has native code for 32-bit ABIs and none for 64-bit ones. */
    private static boolean only32BitNativeCode(String apkPath) {
        File f = new File(apkPath);
        if (!f.isFile()) {
            return false;
        }
        boolean has32 = false;
        boolean has64 = false;
        ZipFile zip = null;
        try {
            zip = new ZipFile(f);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (!name.startsWith("lib/") || !name.endsWith(".so")) {
                    continue;
                }
                String abi = name.substring(4, Math.max(4, name.indexOf('/', 4)));
                if (abi.equals("arm64-v8a") || abi.equals("x86_64") || abi.equals("mips64")) {
                    has64 = true;
                } else if (abi.equals("armeabi") || abi.equals("armeabi-v7a") || abi.equals("x86") || abi.equals("mips")) {
                    has32 = true;
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
        return has32 && !has64;
    }

    private static void copyFile(File from, File to) throws IOException {
        File dir = to.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File tmp = new File(to.getPath() + ".tmp");
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (!tmp.renameTo(to)) {
            to.delete();
            if (!tmp.renameTo(to)) {
                throw new IOException("cannot move " + tmp + " to " + to);
            }
        }
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** Uninstalls the package for every user; false when it was not installed. */
    public boolean uninstallPackage(String packageName) {
        AppLauncher.getInstance().stop(packageName, -1);
        VirtualRegistry.Record r = registry().removePackage(packageName);
        if (r == null) {
            return false;
        }
        Context ctx = getContext();
        if (r.appMode == 0 && ctx != null) {
            deleteTree(new File(VirtualRegistry.engineDir(ctx), "app/" + packageName));
        }
        return true;
    }

    /**
     * The intent that launches the package for userId: the device's launch intent for it, or null
     * when it is not installed for that user or the device cannot launch it.
     */
    public Intent getLaunchIntent(String packageName, int userId) {
        Context ctx = getContext();
        if (ctx == null || !registry().isInstalled(packageName, userId)) {
            return null;
        }
        Intent intent;
        try {
            intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Throwable t) {
            intent = null;
        }
        if (intent == null) {
            return null;
        }
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Uninstalls the package for userId (-1: every user), stopping it first; the package leaves
     * the virtual space with its last user.
     */
    public void uninstallPackageAsUser(String packageName, int userId) {
        if (userId < 0) {
            uninstallPackage(packageName);
            return;
        }
        AppLauncher.getInstance().stop(packageName, userId);
        VirtualRegistry.Record r = registry().removeUser(packageName, userId);
        Context ctx = getContext();
        if (r != null && r.users.isEmpty() && r.appMode == 0 && ctx != null) {
            deleteTree(new File(VirtualRegistry.engineDir(ctx), "app/" + packageName));
        }
    }

    /** Stops the package for userId (-1: every user); called when a cloned app crashes. */
    public void stopPackage(String packageName, int userId) {
        AppLauncher.getInstance().stop(packageName, userId);
    }

    /**
     * True when the installed package has 32-bit native code only while the host runs 64-bit, so
     * it needs the 32-bit add-on.
     */
    public boolean needs32BitAddon(String packageName) {
        VirtualRegistry.Record r = registry().getPackage(packageName);
        return r != null && r.only32Bit && AbiUtils.is64Bit();
    }

    /** True when the 32-bit add-on named by the config is installed on the device. */
    public boolean is32BitAddonInstalled() {
        LibConfig cfg = config;
        Context ctx = getContext();
        String addon = cfg != null ? cfg.getAddonPackage() : null;
        if (ctx == null || TextUtils.isEmpty(addon)) {
            return false;
        }
        try {
            return ctx.getPackageManager().getPackageInfo(addon, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- shortcuts

    /** Lets the caller change a shortcut's icon (getIcon) and name (getName). */
    public interface ShortcutListener {
        Bitmap getIcon(Bitmap icon);

        String getName(String name);
    }

    /**
     * Start-up hooks: onServerProcess() in the process that serves the engine, onClonedAppProcess()
     * in a cloned app's process.
     */
    public static class VirtualInitializer {
        public void onServerProcess() {
        }

        public void onClonedAppProcess() {
        }
    }

    /**
     * Runs the host's start-up hooks for this process: onServerProcess() where the engine is served
     * (here the host's main process, which keeps the registry, or ":x"), onClonedAppProcess() in a
     * cloned app's process.
     */
    public void initialize(VirtualInitializer initializer) {
        if (initializer == null) {
            return;
        }
        if (isMainProcess() || isServerProcess()) {
            initializer.onServerProcess();
        } else if (isClonedAppProcess()) {
            initializer.onClonedAppProcess();
        }
    }

    /** Pins a launcher shortcut that opens the package for userId; false when it cannot. */
    public boolean createShortcut(int userId, String packageName, Intent splash, ShortcutListener listener) {
        Shortcut s = shortcut(userId, packageName, splash, listener, true);
        Context ctx = getContext();
        if (s == null || ctx == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager sm = ctx.getSystemService(ShortcutManager.class);
            if (sm == null || !sm.isRequestPinShortcutSupported()) {
                return false;
            }
            try {
                return sm.requestPinShortcut(s.info(ctx), null);
            } catch (RuntimeException ex) {
                return false;
            }
        }
        ctx.sendBroadcast(s.legacy("com.android.launcher.action.INSTALL_SHORTCUT"));
        return true;
    }

    /** Removes the package's shortcut for userId. */
    public boolean removeShortcut(int userId, String packageName, Intent splash, ShortcutListener listener) {
        Shortcut s = shortcut(userId, packageName, splash, listener, false);
        Context ctx = getContext();
        if (s == null || ctx == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager sm = ctx.getSystemService(ShortcutManager.class);
            if (sm == null) {
                return false;
            }
            try {
                List<String> ids = Collections.singletonList(s.id);
                sm.removeDynamicShortcuts(ids);
                sm.disableShortcuts(ids);
                return true;
            } catch (RuntimeException ex) {
                return false;
            }
        }
        ctx.sendBroadcast(s.legacy("com.android.launcher.action.UNINSTALL_SHORTCUT"));
        return true;
    }

    /** Updates the name and icon of the package's shortcut for userId. */
    public boolean updateShortcut(int userId, String packageName, Intent splash, ShortcutListener listener) {
        Shortcut s = shortcut(userId, packageName, splash, listener, true);
        Context ctx = getContext();
        if (s == null || ctx == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            ShortcutManager sm = ctx.getSystemService(ShortcutManager.class);
            if (sm == null) {
                return false;
            }
            try {
                return sm.updateShortcuts(Collections.singletonList(s.info(ctx)));
            } catch (RuntimeException ex) {
                return false;
            }
        }
        ctx.sendBroadcast(s.legacy("com.android.launcher.action.UNINSTALL_SHORTCUT"));
        ctx.sendBroadcast(s.legacy("com.android.launcher.action.INSTALL_SHORTCUT"));
        return true;
    }

    private static final class Shortcut {
        String id;
        String name;
        Bitmap icon;
        Intent intent;

        @TargetApi(26)
        ShortcutInfo info(Context ctx) {
            ShortcutInfo.Builder b = new ShortcutInfo.Builder(ctx, id)
                    .setShortLabel(name)
                    .setLongLabel(name)
                    .setIntent(intent);
            if (icon != null) {
                b.setIcon(Icon.createWithBitmap(icon));
            }
            return b.build();
        }

        @SuppressWarnings("deprecation")
        Intent legacy(String action) {
            Intent i = new Intent(action);
            i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            i.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            if (icon != null) {
                i.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            }
            i.putExtra("duplicate", false);
            return i;
        }
    }

    /**
     * The shortcut of the package for userId: an intent for the host's shortcut activity that
     * carries the package's launch intent. With needLaunchable, null unless the package is
     * installed for userId and launchable.
     */
    private Shortcut shortcut(int userId, String packageName, Intent splash, ShortcutListener listener, boolean needLaunchable) {
        Context ctx = getContext();
        if (ctx == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        Intent target = getLaunchIntent(packageName, userId);
        if (target == null) {
            if (needLaunchable) {
                return null;
            }
            target = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        }
        VirtualRegistry.Record r = registry().getPackage(packageName);
        Shortcut s = new Shortcut();
        s.id = packageName + "@" + userId;
        s.name = r != null && r.label != null ? r.label : packageName;
        s.icon = needLaunchable ? icon(ctx.getPackageManager(), packageName, r) : null;
        if (listener != null) {
            String n = listener.getName(s.name);
            if (!TextUtils.isEmpty(n)) {
                s.name = n;
            }
            if (s.icon != null) {
                Bitmap b = listener.getIcon(s.icon);
                if (b != null) {
                    s.icon = b;
                }
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(getHostPkg(), SHORTCUT_ACTIVITY);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_URI, target.toUri(0));
        intent.putExtra(EXTRA_USER_ID, userId);
        if (splash != null) {
            intent.putExtra(EXTRA_SPLASH, splash.toUri(0));
        }
        s.intent = intent;
        return s;
    }

    private static Bitmap icon(PackageManager pm, String packageName, VirtualRegistry.Record r) {
        Drawable d = null;
        try {
            if (r != null && r.appMode == 0 && r.apkPath != null) {
                PackageInfo info = pm.getPackageArchiveInfo(r.apkPath, 0);
                if (info != null && info.applicationInfo != null) {
                    info.applicationInfo.sourceDir = r.apkPath;
                    info.applicationInfo.publicSourceDir = r.apkPath;
                    d = info.applicationInfo.loadIcon(pm);
                }
            } else {
                d = pm.getApplicationIcon(packageName);
            }
        } catch (Throwable ignored) {
        }
        if (d == null) {
            d = pm.getDefaultActivityIcon();
        }
        return toBitmap(d);
    }

    private static Bitmap toBitmap(Drawable d) {
        if (d == null) {
            return null;
        }
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            return ((BitmapDrawable) d).getBitmap();
        }
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 192;
        int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 192;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        d.setBounds(0, 0, w, h);
        d.draw(c);
        return b;
    }
}
