package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.talrobex.framework.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import app.util.collection.CollectionUtils;

public class AppUtils2 {

    @SuppressWarnings("deprecation")
    public static String buildSignedQuery(String[] paramArray, String timestamp) {
        int i = 0;
        String queryData1 = "";
        String queryData2 = "";
        for (String key : paramArray) {
            queryData1 += key;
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
        for (i = 0; i < 32; i++) {
            int number = (int) (Math.random() * 10);
            rand += number;
        }

        queryData1 += rand;
        queryData2 += rand + "&";

        String sign = "";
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
        if (intent == null) {
            return false;
        }
        List<ResolveInfo> activities = AppContext.getAppContext().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return !CollectionUtils.isEmpty(activities);
    }

    public static String formatTimeAgo(long date) {
        long duration = System.currentTimeMillis() / 1000 - date / 1000;
        int[] timebase = {60, 60 * 60, 60 * 60 * 24, 60 * 60 * 24 * 5, Integer.MAX_VALUE};
        int[] timevalue = {R.string.seconds_format, R.string.minute_format, R.string.hour_format, R.string.day_format, R.string.full_time_format};
        int i = 0;
        while (i < timebase.length) {
            if (duration < timebase[i] && duration >= 0)
                break;
            ++i;
        }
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

        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b = view.getDrawingCache();
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {

        } finally {
            try {
                fos.close();
                b.recycle();
            } catch (Exception e) {
            }
        }

        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, String str) {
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
        Time mStartTime = new Time();
        mStartTime.set(end);
        int jd = Time.getJulianDay(end, mStartTime.gmtoff);
        mStartTime.set(start);
        int sjd = Time.getJulianDay(start, mStartTime.gmtoff);
        return jd - sjd;
    }

    public static boolean isJsonEmpty(JSONObject jobj, String jsonKey) {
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            shortcut.setAction(Intent.ACTION_VIEW);
            ShortcutManager shortcutManager = (ShortcutManager) AppContext.getContext().
                    getSystemService(Context.SHORTCUT_SERVICE);
            ShortcutInfo info = (ShortcutInfo) new ShortcutInfo.Builder(AppContext.getContext(), "superboost_clean")
                    .setIcon(Icon.createWithResource(AppContext.getContext(), iconId))
                    .setShortLabel(name)
                    .setIntent(shortcut).build();
            if (shortcutManager != null) {
                try {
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
