/*
 * Manages a remotely configured notice dialog whose image is cached on disk. saveNotice stores the
 * config JSON in settings, drops the parsed copy and downloads the image through Glide into a file
 * named by the MD5 of its URL. canShowNotice then requires the switch on, that file present, the
 * new-user rule met and the show interval elapsed. showNotice displays the dialog, records the
 * show time and, on a cover click, opens an in-app activity named by the config's jump URL. The
 * parsed config and the download-in-progress flag are static state shared by all callers.
 */
package app.notice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import app.log.Logger;
import app.zenberia.AppSettings;
import app.dialog.NoticeDialog;
import app.util.AppContext;
import app.util.CryptoUtils;
import app.util2.GsonUtils;
import app.config2.AppStatePrefs;
import app.report2.StatisticsReporter;

import com.talrobex.gallara.zenberia.model.NoticeModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class NoticeManager {
    public static String tag = "GallaRaNotice";

    /**
     * True while a Glide download is outstanding; downloadImage ignores calls while it is set,
     * even for a different URL, and both Glide callbacks clear it.
     */
    public static boolean downloading;
    /**
     * Parsed config kept until saveNotice clears it; null means not yet parsed or nothing stored.
     */
    public static NoticeModule cachedNotice;

    public static String getTag() {
        return tag;
    }

    public static boolean canShowNotice() {
        NoticeModule module = getNoticeModule();
        if (module == null) {
            Logger.log(tag, "没拉到配置");
            return false;
        }
        if (module.noticeSwitch != 1) {
            Logger.log(tag, "云控关闭");
            return false;
        }
        if (!getImageFile(module.noticeImgUrl).exists()) {
            Logger.log(tag, "图片未下载");
            return false;
        }
        if (module.newUserAvoid) {
            // A launch count of 1 is treated as the first launch, which is skipped when the config
            // asks to avoid new users.
            if (AppStatePrefs.getLaunchCount() == 1) {
                Logger.log(tag, "新用户屏蔽");
                return false;
            }
        }
        long showInterval = module.showInterval;
        long intervalMs = TimeUnit.MINUTES.toMillis(showInterval);
        // An interval of 0 means show once, so any recorded show time blocks it. Example: interval
        // 60 is 3,600,000 ms, so a notice shown 30 minutes ago is refused.
        if (intervalMs == 0) {
            if (AppSettings.getLastNoticeShowTime() != 0) {
                Logger.log(tag, "展示过一次，不再展示");
                return false;
            }
        } else {
            if (System.currentTimeMillis() - AppSettings.getLastNoticeShowTime() < intervalMs) {
                Logger.log(tag, "展示间隔内，不展示");
                return false;
            }
        }
        return true;
    }

    public static NoticeModule getNoticeModule() {
        // Returns null without caching when no JSON is stored, so a later save is picked up.
        if (cachedNotice == null) {
            String json = AppSettings.getNoticeConfigJson();
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            cachedNotice = GsonUtils.getGson().fromJson(json, NoticeModule.class);
        }
        return cachedNotice;
    }

    public static boolean setDownloading(boolean downloading) {
        NoticeManager.downloading = downloading;
        return downloading;
    }

    public static void saveNotice(JSONObject objData) {
        // The old config is read before overwriting so its image URL can be compared; clearing
        // cachedNotice forces the next read to parse the new JSON.
        NoticeModule oldNotice = getNoticeModule();
        AppSettings.setNoticeConfigJson(objData.toString());
        cachedNotice = null;

        NoticeModule newNotice = getNoticeModule();
        if (oldNotice != null && newNotice != null) {
            if (!TextUtils.equals(newNotice.noticeImgUrl, oldNotice.noticeImgUrl)) {
                // reset notice show time if url changes
                AppSettings.setLastNoticeShowTime(0);
                Logger.log(tag, "图片url更新，重置显示");
            }
        }

        // The image file is keyed by URL, so an unchanged URL reuses the cached file and a new URL
        // starts a download.
        String url = newNotice.noticeImgUrl;
        if (getImageFile(url).exists()) {
            Logger.log(tag, "图片已下载过，不再重新下载");
        } else {
            downloadImage(url);
        }
    }

    public static void downloadImage(String url) {
        if (downloading) {
            return;
        }
        downloading = true;

        // Any existing file is deleted first, so canShowNotice reports the image missing until the
        // new bitmap has been written.
        File file = getImageFile(url);
        if (file.exists()) {
            file.delete();
        }
        Glide.with(AppContext.getContext())
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Logger.log(NoticeManager.getTag(), "download main float img success:" +
                                url);
                        try {
                            saveBitmap(resource, getImageFile(url));
                            Logger.log(NoticeManager.getTag(), "save main float img success:" +
                                    getImageFile(url).getAbsolutePath());
                        } catch (Exception e) {
                            // A failed write removes the partial file so it is not mistaken for a
                            // downloaded image.
                            File file = getImageFile(url);
                            if (file.exists()) {
                                file.delete();
                            }
                            Logger.log(
                                    NoticeManager.getTag(),
                                    "save main float img fail:" + getImageFile(url).getAbsolutePath
                                            ()
                            );
                        }
                        setDownloading(false);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // A failed load frees the slot, so a later saveNotice can try again.
                        setDownloading(false);
                    }
                });
    }

    /**
     * Creates the image folder under the external cache dir on demand; equal URLs always map to
     * the same file name.
     */
    public static File getImageFile(String url) {
        File imageDir = new File(AppContext.getContext().getExternalCacheDir(), "image");
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        String name = CryptoUtils.md5(url);
        return new File(imageDir, name);
    }

    public static void saveBitmap(Bitmap bitmap, File saveTo) throws IOException {
        try (FileOutputStream out = new FileOutputStream(saveTo)) {
            // Saved as PNG; the quality argument 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        }
    }

    public static boolean showNotice(final Activity activity, DialogInterface.OnDismissListener
            listener) {
        if (!canShowNotice()) {
            return false;
        }
        NoticeModule module = getNoticeModule();
        if (module == null) {
            return false;
        }
        NoticeDialog noticeDialog = new NoticeDialog(activity, getImageFile(module.noticeImgUrl));
        noticeDialog.setCoverClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                jumpToTarget(activity);
                StatisticsReporter.getInstance().sendStatistic("main", "main_notice_click", false);
            }
        });
        noticeDialog.setOnDismissListener(listener);
        noticeDialog.show();

        // The show time is recorded when the dialog is shown, not when it is dismissed, and it
        // drives the interval check in canShowNotice.
        AppSettings.setLastNoticeShowTime(System.currentTimeMillis());
        Logger.log(tag, "show notice success");

        StatisticsReporter.getInstance().sendStatistic("main", "main_notice_show", false);
        return true;
    }

    public static void jumpToTarget(Activity activity) {
        // Any failure in parsing the URL or starting the activity is swallowed, so a bad jump URL
        // opens nothing.
        try {
            NoticeModule module = getNoticeModule();
            if (module == null) {
                return;
            }
            String jumpUrl = module.jumpUrl;
            Uri uri = Uri.parse(jumpUrl);
            String packageName = uri.getAuthority();
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // An authority that does not start with a dot is used as a full class name in this
            // app's package.
            ComponentName cn = ComponentName.createRelative(activity.getPackageName(), packageName);
            Intent intent = new Intent();
            intent.setComponent(cn);
            Set<String> paramNameList = uri.getQueryParameterNames();
            for (String name : paramNameList) {
                intent.putExtra(name, uri.getQueryParameter(name));
            }
            activity.startActivity(intent);
        } catch (Exception ignore) {
        }

    }
}
