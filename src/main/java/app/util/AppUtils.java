/*
 * Static helpers that query the package manager and activity manager, read the app's channel
 * label, sign query strings, format times and dates, download images, and handle clipboard,
 * keyboard, screenshot and home-screen shortcut tasks. Many calls reach the system through the
 * application context held by AppContext. The only mutable shared state is the lazily filled
 * channel cache and the DATA_DIR prefix. Many methods catch their own failures and return a
 * fallback such as 0, -1, "", "unknown", "error" or null instead of throwing, so callers must
 * check for those values.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import app.log.Logger;
import app.util.collection.CollectionUtils;
import app.util2.FileUtil;

import com.talrobex.framework.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class AppUtils {

    /**
     * Path of the entry inside the app's own installed package file that getChannel reads first.
     */
    public static final String CHANNEL_FILE = "META-INF/CHANNEL";
    /**
     * Not final, so callers can change the prefix that isInstalledByDirectory builds its path
     * from.
     */
    public static String DATA_DIR = "/data/data/";
    public static final String TAG = "AppUtil";
    /**
     * Cache for getChannel: null means not yet looked up, and once filled, even with "", it is
     * returned without another lookup.
     */
    public static String channel;
    /**
     * 获取手机已安装App安装源
     * @return
     */
    public static String getInstallerName() {
        // Stays "unknown" when the lookup throws or the installer name is null or empty.
        String sInstallerName = "unknown";
        try {
            String tmpInstallerName = AppContext.getContext().getPackageManager().getInstallerPackageName(getPackageName());

            if (!TextUtils.isEmpty(tmpInstallerName)) {
                sInstallerName = tmpInstallerName;
            }
        } catch (Exception e) {
        }

        return sInstallerName;
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            // Any Throwable, including the not-found error for an absent package, is read as not
            // installed.
            AppContext.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isInstalledByDirectory(String packageName){
        // Trims first, so " com.x " and "com.x" both check DATA_DIR + "com.x"; only the
        // directory's existence is tested, the package manager is not asked.
        packageName = packageName.trim();
        boolean installed = new File(DATA_DIR+packageName).exists();
        Logger.debug("isAppInstalledViaDirectoryInventory",packageName,installed);
        return installed;
    }

    public static boolean hasInstalledPackage(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Scans the full installed list for an exact name match; a null list, no match or a
            // logged exception all give false.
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
            PackageInfo packageInfo = AppContext.getContext().getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // 通过返回的包信息获得签名数组
            Signature[] signatures = packageInfo.signatures;
            // 循环遍历签名数组拼接应用签名
            StringBuilder buffer = new StringBuilder();
            // Only the first signature is hashed; any further signers are ignored.
            byte[] raw = signatures[0].toByteArray();

            byte[] digest = MessageDigest.getInstance("SHA1").digest(raw);
            for (int i = 0; i < digest.length; i++) {
                // Each digest byte becomes two upper-case hex digits, padded with a leading zero
                // and joined by colons, so bytes 0x0A and 0xFF give "0A:FF" and a full SHA-1 gives
                // 20 pairs.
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
        // Reached only after one of the two caught failures.
        return "error";
    }

    /**
     * 获取当前的顶部activity名字
     *
     * @return 返回ActivityName
     */
    public static String getTopActivityName() {
        ActivityManager manager = (ActivityManager) AppContext.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);

        // Asks for just one task, the top one; if none is returned the name stays null.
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
        List<PackageInfo> packageInfoList = getInstalledPackages(null);

        List<PackageInfo> appPackageInfo = CollectionUtils.filter(packageInfoList, new Callback<PackageInfo, Boolean>() {
            @Override
            public Boolean apply(PackageInfo value) {
                // Drops packages with a uid below 10000, the first application uid, and any
                // flagged as system apps, so only user-installed apps remain.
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
    public static List<PackageInfo> getInstalledPackages(Callback<PackageInfo, Boolean> filter) {
        // With a null filter the package manager's list is returned as is; if the query throws,
        // the empty list is returned.
        List<PackageInfo> result = new ArrayList<PackageInfo>();
        try {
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
            // 0 is also the failure value, so it cannot be told apart from a real version code of
            // 0.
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
            // Gives an empty string when the lookup fails.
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

        // A plain prefix test: the top class counts as ours if it starts with our package name or
        // with the stub activity class name; a null top name, as when no task is returned, gives
        // false.
        return packageName != null && topName != null
                && (topName.startsWith(packageName) || topName.startsWith("com.elrozo.virtual.client.stub.StubActivity"));
    }

    public static String getPackageName() {
        return AppContext.getContext().getPackageName();
    }

    /**
     * 获取指定包名的版本号
     *
     * @param pkg
     * @return
     */
    public static int getPackageVersionCode(String pkg) {
        // Returns 0 when the package is missing or the lookup fails, unlike
        // getInstalledVersionCode, which uses -1.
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

    /**
     * Returns -1 for a null list, no matching package or any exception; otherwise it returns the
     * version code found in the full installed list.
     */
    public static int getInstalledVersionCode(Context ctx, String pkg) {
        try {
            PackageManager pkManager = ctx.getPackageManager();
            List<PackageInfo> packageInfos = pkManager.getInstalledPackages(0);
            if (packageInfos == null) {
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
        // Hands the file, as a file URI, to whatever activity handles the package-archive MIME
        // type.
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

        if (channel == null) {
            // Set to "" up front so a failed read still leaves a non-null value and the lookup is
            // not repeated on the next call.
            channel = "";
            String sourceDir = AppContext.getContext().getPackageCodePath();
            // 获取一个jar包的ZipFile对象
            ZipFile zipFile = null;

            try {
                zipFile = new ZipFile(sourceDir);
                // Lookup order is the CHANNEL_FILE entry in the app's own package file, then the
                // "channel" manifest meta-data, then "".
                InputStream inputStream = zipFile.getInputStream(new ZipEntry(CHANNEL_FILE));
                channel = FileUtil.readStream(inputStream);
                // Removes newlines, so a file holding "abc" followed by a line break yields "abc".
                channel = channel.replaceAll("\n", "");


            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the zip whether the read succeeded or not.
                FileUtil.closeQuietly(zipFile);
            }

            if (TextUtils.isEmpty(channel)) {
                try {
                    ApplicationInfo appInfo = AppContext.getAppContext().getPackageManager().getApplicationInfo(AppContext.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
                    // metaData is null when the manifest declares none, and a missing key also
                    // gives null; the next check turns either into "".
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
        // True only means the request was sent; whether any process ended is not checked. A null
        // context or an empty name gives false.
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
                // Kills each listed process whose name does not start with the app's package name,
                // so the app's own processes are kept, including named ones such as "pkg:remote".
                if (!rai.processName.startsWith(activity.getApplication().getPackageName())) {
                    android.os.Process.killProcess(rai.pid);
                }
            }
        }
    }

    public static List<String> getInstalledPackageNames() {
        List<PackageInfo> packageInfoList = getInstalledPackages(null);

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
                // An empty or null applicationId falls back to the caller's own package.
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
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();

        Collection<String> pNames = CollectionUtils.map(infos, new Callback<ActivityManager.RunningAppProcessInfo, String>() {

            @Override
            public String apply(ActivityManager.RunningAppProcessInfo value) {
                // Takes only the first package of each process, so a package that shares a process
                // without being listed first is not found.
                return value.pkgList[0];
            }
        });

        // Removes duplicates and allows a hash lookup for the final contains.
        Collection<String> pkgList = new HashSet<String>(pNames);
        return pkgList.contains(packageName);
    }

    /**
     * Builds two strings in parallel. queryData1 runs the keys and extra fields together and is
     * hashed with SHA-1. queryData2 holds the same fields with "&" separators and is returned with
     * the upper-case hex digest after "sign=". For keys {"a=1","b=2"} and timestamp "5", the
     * hashed text is "a=1b=2once=truerand=<32 digits>timestamp=5" and the result is
     * "a=1b=2&once=true&rand=<32 digits>&timestamp=5&sign=<40 hex digits>".
     */
    @SuppressWarnings("deprecation")
    public static String buildSignedQuery(String[] paramArray, String timestamp) {
        int i = 0;
        String queryData1 = "";
        String queryData2 = "";
        for (String key : paramArray) {
            queryData1 += key;
            // The first key gets no trailing "&" in queryData2; every later key does.
            if (i == 0) {
                queryData2 += key;
            } else {
                queryData2 += key + "&";
            }
            i += 1;
        }
        queryData1 += "once=true";
        queryData2 += "once=true&";
        String rand = "rand=";
        // Appends 32 random decimal digits, each from 0 to 9, so each call produces a different
        // signature.
        for (i = 0; i < 32; i++) {
            int number = (int) (Math.random() * 10);
            rand += number;
        }

        queryData1 += rand;
        queryData2 += rand + "&";

        String sign = "";
        // A null or empty timestamp is replaced by the current time in milliseconds.
        if (timestamp == null || timestamp.equalsIgnoreCase(""))
            timestamp = "timestamp=" + System.currentTimeMillis();
        else
            timestamp = "timestamp=" + timestamp;

        queryData1 += timestamp;
        queryData2 += timestamp + "&sign=";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("sha1");
            messageDigest.update(queryData1.getBytes("utf-8"));

            sign = bytesToHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // A hashing or encoding failure returns "" rather than an unsigned query.
            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
        sign = queryData2 + sign;

        return sign;
    }

    /**
     * 计算两个毫秒时间相差的年数
     */
    public static int yearDiff(long beginTimeMillis, long endTimeMillis) {
        // Compares only the year fields, in the default time zone: a begin late in one year and an
        // end early in the next give 1 even if they are only a day apart.
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.setTimeInMillis(endTimeMillis);
        int end = cal.get(Calendar.YEAR);
        cal.setTimeInMillis(beginTimeMillis);
        int begin = cal.get(Calendar.YEAR);
        return end - begin;
    }

    /**
     * 如果现在时间是2017年，x时间是2015年，则x到现在相差两年
     */
    public static int yearsSince(long date) {
        return yearDiff(date, System.currentTimeMillis());
    }

    public static Date parseDate(String date, String dateFormat) {
        // Uses the default locale; on a parse failure it returns the current time from new Date()
        // rather than null.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Date date2 = new Date();
        try {
            date2 = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date2;

    }

    /**
     * 是否能够响应这个Intent
     */
    public static boolean isIntentResolvable(final Intent intent) {
        // A null intent gives false without querying the package manager.
        if (intent == null) {
            return false;
        }
        List<ResolveInfo> activities = AppContext.getAppContext().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !CollectionUtils.isEmpty(activities);
    }

    public static String formatTimeAgo(long date) {
        // Elapsed time in whole seconds. Each timebase entry is the upper bound for the matching
        // string in timevalue, and a negative duration, meaning a time in the future, passes every
        // bound.
        long duration = System.currentTimeMillis() / 1000 - date / 1000;
        int[] timebase = {60, 60 * 60, 60 * 60 * 24, 60 * 60 * 24 * 5, Integer.MAX_VALUE};
        int[] timevalue = {R.string.seconds_format, R.string.minute_format, R.string.hour_format, R.string.day_format, R.string.full_time_format};
        int i = 0;
        // Finds the first bound the duration stays under: 45 gives index 0, 7200 gives index 2
        // (under a day), and 259200 gives index 3 (under five days).
        while (i < timebase.length) {
            if (duration < timebase[i] && duration >= 0)
                break;
            ++i;
        }
        // Index 0 shows raw seconds. Index 4 or beyond, meaning five days or more or any future
        // time, shows the full time with the millis cut to whole seconds. Any other index shows
        // the count in the unit of the previous bound, e.g. 7200 / 3600 = 2 hours and 259200 /
        // 86400 = 3 days.
        if (i == 0) {
            return AppContext.getContext().getString(timevalue[i], duration);
        } else if (i >= timevalue.length - 1) {
            return AppContext.getContext().getString(timevalue[timevalue.length - 1], date / 1000 * 1000);
        }
        return AppContext.getContext().getString(timevalue[i], duration / timebase[i - 1]);
    }

    @SuppressLint("DefaultLocale")
    public static String bytesToHex(byte[] bytes) {
        String result = "";
        String sTemp;
        for (int i = 0; i < bytes.length; i++) {
            sTemp = Integer.toHexString(0xFF & bytes[i]);
            if (sTemp.length() == 1) {
                result += "0";
            }
            result += sTemp;
        }
        return result.toUpperCase();
    }

    /**
     * 应用截屏
     *
     * @param activity
     * @param filePath
     */
    public static void saveScreenshot(Activity activity, String filePath) {

        // Captures the window's decor view through its drawing cache, so the image holds what the
        // view has drawn at the time of the call.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        File file = new File(filePath);
        // An existing file is deleted first, then replaced with a JPEG at quality 100.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {

        } finally {
            // Write failures are swallowed; the stream is closed and the bitmap recycled here,
            // with any error in that step ignored, before the drawing cache is torn down.
            try {
                fos.close();
                bitmap.recycle();
            } catch (Exception e) {
            }
        }

        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, String str) {
        // Both branches cast to the same android.text.ClipboardManager and set the text the same
        // way; a toast confirms the copy afterwards.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cmb = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(str);
        } else {
            ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(str);
        }

        Toast.makeText(context, context.getString(R.string.copy_text), Toast.LENGTH_SHORT).show();
    }

    /**
     * 和当前时间比较，多少天前
     */
    public static int dayDiffFromNow(long date) {
        return dayDiff(date, System.currentTimeMillis());
    }

    /**
     * 将start，end 时间按天做比较
     *
     * @param start
     * @param end
     * @return end比start多出多少天 (包括0天)
     */
    public static int dayDiff(long start, long end) {
        // Converts each instant to a Julian day number using that instant's own UTC offset, so the
        // result counts local calendar days crossed: 23:00 on one day to 01:00 the next gives 1,
        // while 00:10 to 23:50 on the same day gives 0.
        Time mStartTime = new Time();
        mStartTime.set(end);
        // end is set first only to read its offset; the same Time object is then reused for start.
        int jd = Time.getJulianDay(end, mStartTime.gmtoff);
        mStartTime.set(start);
        int sjd = Time.getJulianDay(start, mStartTime.gmtoff);
        return jd - sjd;
    }

    public static boolean isJsonEmpty(JSONObject jobj, String jsonKey) {
        // True when the key is missing or JSON null, or holds an empty array or an empty object;
        // an empty string or 0 counts as not empty.
        return jobj.isNull(jsonKey) || (jobj.optJSONArray(jsonKey) != null && (TextUtils.equals(jobj.optJSONArray(jsonKey).toString(), "[]")))
                || (jobj.optJSONObject(jsonKey) != null && (TextUtils.equals(jobj.optJSONObject(jsonKey).toString(), "{}")));
    }

    /**
     * 从网络图片地址获取图片Bitmap
     *
     * @param url
     * @return
     */
    public static Bitmap downloadBitmap(String url) {
        // A null url gives null, and so does any connection or read error or data that
        // BitmapFactory cannot decode.
        if (url == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            final URLConnection conn = new URL(url).openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);

        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 从网络图片地址获取图片并存储
     *
     * @param url
     * @return
     */
    public static Bitmap downloadBitmapToFile(String url, String localUrl) {
        // Copies the response to the localUrl path in 1 KB chunks and swallows errors; the return
        // value is null in every case, so the written file is the only result.
        if (url == null) {
            return null;
        }
        FileOutputStream fos = null;
        try {
            final URLConnection conn = new URL(url).openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();

            fos = new FileOutputStream(localUrl);
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }

            fos.flush();

            fos.close();

            is.close();

        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 日期格式化
     *
     * @param date
     * @return
     */
    public static String formatDate(Date date) {
        // Only year, month and day reach the output, formatted in the default time zone and
        // locale, so the time fields set above do not change the string.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date);
    }

    public static Intent resolveActivityIntent(Intent intent) {
        final PackageManager pm = AppContext.getAppContext().getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // When at least one activity matches, the first one makes the intent explicit and the
        // intent's flags are replaced, not added to, with NEW_TASK and RESET_TASK_IF_NEEDED;
        // otherwise the intent comes back unchanged.
        if (!CollectionUtils.isEmpty(list) && list.size() >= 1) {
            ResolveInfo info = list.get(0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            int launchFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
            intent.setFlags(launchFlags);
        }
        return intent;
    }

    /**
     * 解决Activity(window) 自动弹出寄出布局
     *
     * @param dialog
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    public static void setupInputDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        // Clearing these flags lets the dialog window take focus and connect to the input method;
        // the always-visible mode then shows the keyboard when the window is focused.
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 强制显示软键盘
     *
     * @param view 输入控件
     */
    public static void showKeyboard(View view) {
        InputMethodManager im = (InputMethodManager) AppContext.getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 makes a plain, non-forced request, sent through the application context's input
        // method service.
        im.showSoftInput(view, 0);
    }

    /**
     * 创建应笨快捷方式
     *
     * @param name     快捷方式名称
     * @param iconId   快捷方式图标资源id
     * @param shortcut 快捷方式信息
     */
    public static void createShortcut(String name, int iconId, Intent shortcut) {
        // From Android O on, asks the launcher to pin a shortcut through ShortcutManager with a
        // fixed id, so repeated calls reuse that id, and forces the action to ACTION_VIEW. Older
        // releases broadcast the launcher's install-shortcut intent with name, icon and target
        // extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            shortcut.setAction(Intent.ACTION_VIEW);
            ShortcutManager shortcutManager = (ShortcutManager) AppContext.getContext().
                    getSystemService(Context.SHORTCUT_SERVICE);
            ShortcutInfo info = new ShortcutInfo.Builder(AppContext.getContext(), "superboost_clean")
                    .setIcon(Icon.createWithResource(AppContext.getContext(), iconId))
                    .setShortLabel(name)
                    .setIntent(shortcut).build();
            if (shortcutManager != null) {
                try {
                    // The PendingIntent wraps an empty intent as the callback target; request
                    // failures are only printed.
                    shortcutManager.requestPinShortcut(info, PendingIntent.getBroadcast(AppContext.getContext(),
                            10001, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            Intent.ShortcutIconResource iconResource =
                    Intent.ShortcutIconResource.fromContext(AppContext.getContext(), iconId);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
            AppContext.getContext().sendBroadcast(addShortcutIntent);
        }
    }
}
