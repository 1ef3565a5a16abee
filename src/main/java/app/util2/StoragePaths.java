/*
 * Fixed paths on shared external storage, computed once at class load: the app's data folder and
 * its APK folder inside it.
 */
package app.util2;

import android.os.Environment;

public class StoragePaths {
    public static final String sdcardRoot = Environment.getExternalStorageDirectory().getPath();
    public static final String appDataDir = sdcardRoot + "/gallara";
    public static final String apkDownloadDir = appDataDir + "/apk";
}
