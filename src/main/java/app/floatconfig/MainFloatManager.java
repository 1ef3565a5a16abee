/*
 * Controls a floating widget on the main screen, driven by a JSON config cached in SharedPrefs.
 * saveConfig stores the config and starts a Glide download of the icon into the external cache, in
 * a file named from the URL. show builds the view hidden and adds it to the activity's content
 * frame, and updateVisibility later shows or hides it by config, login and VIP state. A singleton
 * holds the parsed config, the view and the click listener until reset, and a static flag keeps
 * icon downloads one at a time.
 */
package app.floatconfig;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import app.log.Logger;
import app.util.AppContext;
import app.util.CryptoUtils;
import app.util.DensityUtils;
import app.util2.GsonUtils;
import app.prefs.SharedPrefs;
import app.report2.StatisticsReporter;
import app.account.PayManager;

import com.talrobex.gallara.R;
import com.talrobex.gallara.ui.mainfloat.MainFloatView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MainFloatManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile MainFloatManager instance;

    public static String TAG = "MainFloat";
    /**
     * True while an icon download is in flight; downloadImage returns early while it is set.
     */
    public static boolean downloading = false;
    public static String getTag(){
        return TAG;
    }

    public static MainFloatManager getInstance(){
        if (instance == null){
            synchronized (MainFloatManager.class){
                if (instance == null){
                    instance = new MainFloatManager();
                }
            }
        }
        return instance;
    }

    /**
     * Lazily parsed from prefs by getConfig and reused until reset, so a later saveConfig is not
     * seen by this instance before reset.
     */
    public FloatConfig config = null;

    public FloatConfig getConfig(){
        if (config == null){
            String config_string = SharedPrefs.getString("key_float_main_config", "");
            // A missing or empty pref means no config: null is returned and nothing is cached, so
            // the next call reads prefs again.
            if (TextUtils.isEmpty(config_string)){
                return null;
            }
            this.config = GsonUtils.getGson().fromJson(config_string, FloatConfig.class);
        }
        return this.config;
    }

    public MainFloatView floatView;

    public ClickListener clickListener;

    /**
     * Drops the view reference, listener and cached config so the next getConfig re-reads prefs;
     * the view itself is not removed from its parent.
     */
    public void reset(Activity context){
        floatView = null;
        clickListener = null;
        config = null;
    }

    /**
     * If canShow fails, the current visibility is left as it is. Otherwise the login and VIP
     * checks can force GONE, and if both pass the view becomes VISIBLE. Nothing happens before
     * show has created the view.
     */
    public void updateVisibility(){
        if (!canShow()){
            return;
        }

        FloatConfig config = getConfig();
        if (config == null){
            return;
        }
        if (floatView == null){
            return;
        }
        // Captured before any change, so the show statistic is sent only on a change from hidden
        // to visible and not on every refresh.
        boolean isShowing = floatView.getVisibility() == View.VISIBLE;

        if (!config.showWithoutLogin && !PayManager.getInstance().isLoggedIn()){
            floatView.setVisibility(View.GONE);
            Logger.log(TAG,"未登录不展示");
            return;
        }

        // A VIP status of 1001 hides the widget unless vipIsShow is set.
        if (!config.vipIsShow && PayManager.getInstance().getVipStatus() == 1001){
            Logger.log(TAG,"正式Vip不展示");
            floatView.setVisibility(View.GONE);
            return;
        }

        if (!isShowing){
            /*
            展示还没报
             */
            StatisticsReporter.getInstance().sendStatistic("main", "main_widget_show", false);
        }

        floatView.setVisibility(View.VISIBLE);
    }

    /**
     * Requires a parsed config, the open flag, the icon file already cached and the cool-down
     * passed. Example: showInterval 30 gives 1,800,000 ms, and a click stored 10 minutes ago
     * leaves an offset of 600,000, so false. With no stored click time, the offset is the full
     * current epoch time and passes.
     */
    public boolean canShow(){
        FloatConfig config = getConfig();
        if (config == null){
            Logger.log(TAG,"没拉到配置");
            return false;
        }
        if (!config.whetherOpen){
            Logger.log(TAG,"云控关闭");
            return false;
        }

        File imgFile = getImageFile(config.iconUrl);
        if(!imgFile.exists()){
            Logger.log(TAG,"图片未下载");
            return false;
        }

        long millis = TimeUnit.MINUTES.toMillis(config.showInterval);
        long offset = System.currentTimeMillis() - SharedPrefs.getLong("key_last_click_float_time", 0L);
        if (offset < millis){
            Logger.log(TAG,"展示间隔内，不展示");
            return false;
        }
        return true;
    }

    /**
     * Empty string when there is no config; otherwise showDocuments, which may itself be null.
     */
    public String getFloatText() {
        FloatConfig config = getConfig();
        if (config != null){
            return config.showDocuments;
        }
        return "";
    }

    /**
     * Maps a URL to a file named by CryptoUtils.md5 of it, in an image folder under the external
     * cache, creating the folder if needed. The same URL therefore gives the same path in
     * saveConfig, canShow and the view.
     */
    public static File getImageFile(String url){
        File dir = new File(AppContext.getContext().getExternalCacheDir(), "image");
        if (!dir.exists()){
            dir.mkdirs();
        }
        String md5 = CryptoUtils.md5(url);
        return new File(dir, md5);
    }

    /**
     * Stores the raw JSON for getConfig and fetches the icon only if its cache file is missing. A
     * changed icon_url maps to a new file and so triggers a download.
     */
    public static void saveConfig(JSONObject object){
        SharedPrefs.putString("key_float_main_config", object.toString());
        String iconUrl = object.optString("icon_url");
        File imgFile = getImageFile(iconUrl);
        if(!imgFile.exists()){
            downloadImage(iconUrl);
        }else{
            Logger.log(TAG,"图片已下载过，不再重新下载");
        }
    }

    /**
     * Returns the value passed in.
     */
    public static boolean setDownloading(boolean downloading) {
        MainFloatManager.downloading = downloading;
        return downloading;
    }

    /**
     * Places the widget on the right edge, 150dp below the top of the content frame, with 12dp
     * padding. It is added INVISIBLE so that updateVisibility decides when it appears. Each call
     * creates a new view and replaces the field.
     */
    private void addFloatView(Activity activity){
        FloatConfig config = getConfig();
        if (config == null){
            return;
        }
        FrameLayout rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);

        int padding = DensityUtils.dpToPx(activity, 12);
        floatView = new MainFloatView(activity);
        floatView.setId(R.id.main_float_view);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dpToPx(activity, 150);
        layoutParams.gravity = Gravity.RIGHT;
        floatView.setLayoutParams(layoutParams);

        floatView.setFloatBitmapFile(getImageFile(config.iconUrl));

        floatView.setPadding(padding, padding, padding, padding);

        floatView.setFloatText(getFloatText());

        floatView.setVisibility(View.INVISIBLE);

        // A ClickListener that returns true consumes the click. Otherwise, with a positive
        // interval, the view is hidden and dropped from the field, so updateVisibility no longer
        // acts on it. The click time is also stored, starting the cool-down that canShow checks.
        floatView.setOnClickListener(view -> {
            if (clickListener != null){
                if (clickListener.onClick(view)){
                    return;
                }
            }
            if (config.showInterval > 0){
                view.setVisibility(View.GONE);
                floatView = null;
                SharedPrefs.putLong("key_last_click_float_time", System.currentTimeMillis());
            }
        });

        // Dragging the widget only reports a statistic.
        floatView.setOnMoveListener((x, y) -> {
            StatisticsReporter.getInstance().sendStatistic("main", "main_widget_remove", false);
        });
        rootView.addView(floatView);
    }

    public void show(Activity activity){
        addFloatView(activity);
    }

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public static void downloadImage(String url){
        // The static flag keeps a second call from starting while one is in progress. It is
        // cleared in the resource and the failure callbacks.
        if (downloading){
            return;
        }
        downloading = true;
        File file = getImageFile(url);
        // An old file at the path is removed first, so canShow reports the icon as missing until
        // the new bitmap is saved.
        if (file.exists()){
            file.delete();
        }
        Glide.with(AppContext.getContext())
                .load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Logger.log(getTag(),"download main float img success:" + url);
                try {
                    saveBitmap(resource, getImageFile(url));
                    Logger.log(getTag(),"save main float img success:" + getImageFile(url).getAbsolutePath());
                } catch (Exception e) {
                    // A partly written file is deleted so the existence checks in canShow and
                    // saveConfig do not accept it.
                    File imgFile = getImageFile(url);
                    if (imgFile.exists()){
                        imgFile.delete();
                    }
                    Logger.log(getTag(),"save main float img fail:" + getImageFile(url).getAbsolutePath());
                }
                setDownloading(false);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                setDownloading(false);
            }
        });
    }

    public interface ClickListener{
        boolean onClick(View view);
    }

    /**
     * False when no config is stored.
     */
    public boolean isCallbackWithoutLogin() {
        FloatConfig config = getConfig();
        if (config == null){
            return false;
        }
        return config.canCallbackWithoutLogin;
    }

    /**
     * Writes the bitmap as lossless PNG. try-with-resources closes the stream, and IO errors go to
     * the caller.
     */
    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        }
    }

    /**
     * Treats h5Url as a route. Its authority is a class name resolved relative to the app package,
     * and each query parameter becomes a string extra. Example: authority .ui.Foo with query a=1
     * starts <package>.ui.Foo with extra a = "1". An empty authority returns, and parse or start
     * failures are swallowed.
     */
    public void openTargetActivity(Activity activity){
        FloatConfig config = getConfig();
        if (config == null){
            return;
        }
        try {
            Uri h5Uri = Uri.parse(config.h5Url);
            String act = h5Uri.getAuthority();
            if (TextUtils.isEmpty(act)){
                return;
            }
            ComponentName componentName = ComponentName.createRelative(activity.getPackageName(), act);
            Intent intent = new Intent();
            intent.setComponent(componentName);
            //遍历参数
            for(String key :h5Uri.getQueryParameterNames()) {
                intent.putExtra(key, h5Uri.getQueryParameter(key));
            }
            activity.startActivity(intent);
        }catch (Exception e){
        }
    }
}
