/*
 * Checks whether the package in QQ_PACKAGE is installed and opens URLs through an ACTION_VIEW
 * intent that the system resolves to some installed app. Every method reports failure as false
 * instead of throwing: an absent package, an empty URL or no activity able to handle the URL all
 * give false.
 */
package app.util2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public final class AppLauncher {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";


    /**
     * 检测QQ是否安装
     *
     * @param context 应用上下文
     * @return true 已安装, false 未安装或者不具备检测权限
     */
    public static boolean isQqInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // An absent package surfaces as NameNotFoundException, not as a null result, and the
            // catch turns it into false.
            return packageManager.getApplicationInfo(QQ_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    /**
     * 通过系统默认的浏览器打开 url
     *
     * @param context 应用上下文
     * @param url 需要打开的地址
     * @return true 成功，false 失败
     */
    public static boolean openUrl(Context context, String url) {
        try {
            // Returns before Uri.parse, so a null or "" URL never reaches an intent.
            if (TextUtils.isEmpty(url)){
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Same as openUrl but adds FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is
     * started from a non-Activity context such as the application context.
     */
    public static boolean openUrlInNewTask(Context context, String url) {
        try {
            if (TextUtils.isEmpty(url)){
                return false;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ignored) {

        }
        return false;
    }

}
