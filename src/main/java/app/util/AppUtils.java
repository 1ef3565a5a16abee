package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;

import app.log.Logger;
import app.util.collection.CollectionUtils;
import app.util2.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static helpers over PackageManager and ActivityManager for this app's own context. Most swallow
 * failures and return a fixed fallback value.
 */
public class AppUtils {

    public static final String CHANNEL_FILE = "META-INF/CHANNEL";
    public static String DATA_DIR = "/data/data/";
    public static final String TAG = "AppUtil";
    public static String channel;
    /**
     * 获取手机已安装App安装源
     * @return
     */
    public static String getInstallerName() {
        String sInstallerName = "unknown";
        try {
            // A null or empty installer, or any exception, leaves the result as "unknown".
            String tmpInstallerName = AppContext.getContext().getPackageManager().getInstallerPackageName(getPackageName2());

            if (!TextUtils.isEmpty(tmpInstallerName)) {
                sInstallerName = tmpInstallerName;
            }
        } catch (Exception e) {
        }

        return sInstallerName;
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            AppContext.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isInstalledByDirectory(String packageName){
        packageName = packageName.trim();
        // Only checks that the trimmed name exists as a directory under DATA_DIR, not that the
        // package is registered.
        boolean installed = new File(DATA_DIR+packageName).exists();
        Logger.debug("isAppInstalledViaDirectoryInventory",packageName,installed);
        return installed;
    }

    public static boolean hasInstalledPackage(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Linear scan of every installed package; a null list or any exception gives false.
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            if (packageInfos == null) {
                return false;
            }
            for (int i = 0; i < packageInfos.size(); i++) {
                String name = packageInfos.get(i).packageName;
                if (TextUtils.equals(name, packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * 获取签名SHA-1
     *
     * @return
     */
    public static String getSignatureSha1() {
        try {
            // 通过包管理器获得指定包名包含签名的包信息
            PackageInfo packageInfo = AppContext.getContext().getPackageManager().getPackageInfo(getPackageName2(), PackageManager.GET_SIGNATURES);
            // 通过返回的包信息获得签名数组
            Signature[] signatures = packageInfo.signatures;
            // 循环遍历签名数组拼接应用签名
            StringBuilder buffer = new StringBuilder();
            // Only the first signature is hashed.
            byte[] raw = signatures[0].toByteArray();

            byte[] digest = MessageDigest.getInstance("SHA1").digest(raw);
            for (int i = 0; i < digest.length; i++) {
                // Each byte becomes two upper-case hex digits, so 0x0A gives "a", then "A", then
                // "0A". A 20-byte SHA-1 gives 59 characters, for example "0A:FF:...". Lookup
                // failures return "error" rather than null.
                String tmp = Integer.toHexString(digest[i] & 0xFF).toUpperCase(Locale.US);
                if (tmp.length() == 1) {
                    buffer.append("0");
                }
                buffer.append(tmp);
                if (i != digest.length - 1) {
                    buffer.append(":");
                }
            }
            // 将签名字符串返回
            return buffer.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "error";
    }

    /**
     * 获取当前的顶部activity名字
     *
     * @return 返回ActivityName
     */
    public static String getTopActivityName() {
        ActivityManager manager = (ActivityManager) AppContext.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);

        // Only the top task is requested. An empty list leaves the result null.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);

        String activityFullName = null;
        if (!CollectionUtils.isEmpty(runningTaskInfos)) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
            ComponentName topActivity = runningTaskInfo.topActivity;
            activityFullName = topActivity.getClassName();
        }

        return activityFullName;

    }

    /**
     * 获取已安装App的包名
     *
     * @return
     */
    public static List<String> getUserPackageNames() {
        List<PackageInfo> packageInfoList = getInstalledPackages2(null);

        List<PackageInfo> appPackageInfo = CollectionUtils.filter(packageInfoList, new Callback<PackageInfo, Boolean>() {
            @Override
            public Boolean apply(PackageInfo value) {
                // Uids below 10000 belong to the system. Packages flagged FLAG_SYSTEM are dropped
                // as well, so only user-installed apps remain.
                if (value.applicationInfo.uid < 10000) {
                    return false;
                }

                if ((value.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    return false;
                }

                return true;
            }
        });

        List<String> result = CollectionUtils.map(appPackageInfo, new Callback<PackageInfo, String>() {
            @Override
            public String apply(PackageInfo value) {
                return value.packageName;
            }
        });
        return result;
    }

    /**
     * 获取系统中所有已安装的App信息
     *
     * @param filter
     * @return
     */
    public static List<PackageInfo> getInstalledPackages2(Callback<PackageInfo, Boolean> filter) {
        List<PackageInfo> result = new ArrayList<PackageInfo>();
        try {
            // On exception the empty list created above is returned.
            List<PackageInfo> packageInfoList = AppContext.getAppContext().getPackageManager().getInstalledPackages(0);
            if (filter != null) {
                result = CollectionUtils.filter(packageInfoList, filter);
            } else {
                result = packageInfoList;
            }
            return result;
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 获取本应用的版本号
     *
     * @return 返回versionCode
     */
    public static int getVersionCode() {
        try {
            Context context = AppContext.getAppContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns 0 when the lookup fails or yields null.
            if (packageInfo != null)
                return packageInfo.versionCode;
        } catch (Throwable ex) {
            Logger.logException(ex);
        }
        return 0;
    }

    /**
     * 获取本应用的版本名称
     *
     * @return 返回versionName
     */
    public static String getVersionName() {
        try {
            Context context = AppContext.getAppContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null)
                return packageInfo.versionName;
        } catch (Throwable ex) {
            Logger.logException(ex);
        }
        return "";
    }

    /**
     * 当前程序是否在前台运行
     *
     * @return 返回结果
     */
    public static boolean isAppInForeground() {
        Context appContext = AppContext.getAppContext();
        String packageName = appContext.getPackageName();
        String topName = getTopActivityName();

        // This is a prefix match, so a class in another package whose name starts with this
        // package name also counts. The stub activity name is also treated as being in the
        // foreground.
        return packageName != null && topName != null
                && (topName.startsWith(packageName) || topName.startsWith("com.elrozo.virtual.client.stub.StubActivity"));
    }

    public static String getPackageName2() {
        return AppContext.getContext().getPackageName();
    }

    /**
     * 获取指定包名的版本号
     *
     * @param pkg
     * @return
     */
    public static int getPackageVersionCode(String pkg) {
        try {
            Context appContext = AppContext.getAppContext();
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(pkg, 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (Throwable ex) {
            Logger.logException(ex);
        }

        return 0;
    }

    public static int getInstalledVersionCode(Context ctx, String pkg) {
        try {
            PackageManager pkManager = ctx.getPackageManager();
            List<PackageInfo> packageInfos = pkManager.getInstalledPackages(0);
            if (packageInfos == null) {
                // -1 means not found or failed, which keeps it apart from a real versionCode.
                return -1;
            }
            for (int i = 0; i < packageInfos.size(); i++) {
                String name = packageInfos.get(i).packageName;
                if (TextUtils.equals(name, pkg)) {
                    return packageInfos.get(i).versionCode;
                }
            }
        } catch (Throwable ex) {
            Logger.logException(ex);
        }
        return -1;
    }

    public static void installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)),
                "application/vnd.android.package-archive");
        context.startActivity(intent);

    }

    /**
     * 获取应用渠道号
     *
     * @return
     */
    public static String getChannel() {
        Logger.debug(TAG, "getChannel" + channel);

        // Computed once. After the first call channel is never null again, even when empty, so a
        // failed lookup is not retried.
        if (channel == null) {
            channel = "";
            String sourceDir = AppContext.getContext().getPackageCodePath();
            // 获取一个jar包的ZipFile对象
            ZipFile zipFile = null;

            try {
                zipFile = new ZipFile(sourceDir);
                // The META-INF/CHANNEL entry inside the app's own package file takes priority.
                // Only "\n" is stripped from its text.
                InputStream inputStream = zipFile.getInputStream(new ZipEntry(CHANNEL_FILE));
                channel = FileUtil.readStream(inputStream);
                channel = channel.replaceAll("\n", "");


            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtil.closeQuietly(zipFile);
            }

            // Falls back to the "channel" manifest meta-data when the file is missing or empty.
            if (TextUtils.isEmpty(channel)) {
                try {
                    ApplicationInfo appInfo = AppContext.getAppContext().getPackageManager().getApplicationInfo(AppContext.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
                    channel = appInfo.metaData == null ? null : appInfo.metaData.getString("channel");

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (channel == null) {
                    channel = "";
                }
            }
        }
        return channel;
    }

    /**
     * 杀死后台进程
     *
     * @param packageName 进程包名
     * @return 返回执行结果
     */
    public static boolean killBackgroundProcess(String packageName) {
        Context appContext = AppContext.getAppContext();
        // Returns true once the kill request is issued, not when a process was actually killed.
        if (appContext != null && !TextUtils.isEmpty(packageName)) {
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(packageName);
            return true;
        }
        return false;
    }

    public static void killOtherProcesses(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        if (procList != null) {
            for (int i = 0; i < procList.size(); i++) {
                ActivityManager.RunningAppProcessInfo rai = procList.get(i);
                // Every listed process whose name does not start with this package name is killed.
                // Processes such as "pkg:remote" are kept.
                if (!rai.processName.startsWith(activity.getApplication().getPackageName())) {
                    android.os.Process.killProcess(rai.pid);
                }
            }
        }
    }

    public static List<String> getInstalledPackageNames() {
        List<PackageInfo> packageInfoList = getInstalledPackages2(null);

        List<String> result = CollectionUtils.map(packageInfoList, new Callback<PackageInfo, String>() {
            @Override
            public String apply(PackageInfo value) {
                return value.packageName;
            }
        });

        return result;

    }

    public static boolean hasPermission(Context context, String permission, String applicationId) {
        try {
            if (TextUtils.isEmpty(applicationId)) {
                // A null or empty applicationId checks this app's own package.
                applicationId = context.getPackageName();
            }
            int hasPermission = context.getPackageManager().checkPermission(permission, applicationId);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable t) {
            Logger.error(TAG, t);
        }
        return false;
    }

    /**
     * 应该必须有权限，和是否已安装
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isProcessRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = (List<ActivityManager.RunningAppProcessInfo>) manager.getRunningAppProcesses();

        Collection<String> pNames = CollectionUtils.map(infos, new Callback<ActivityManager.RunningAppProcessInfo, String>() {

            @Override
            public String apply(ActivityManager.RunningAppProcessInfo value) {
                // Only the first package of each process is collected. A package that shares a
                // process but is not listed first is not found.
                return value.pkgList[0];
            }
        });

        Collection<String> pkgList = new HashSet<String>(pNames);
        return pkgList.contains(packageName);
    }
}
