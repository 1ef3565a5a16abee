/*
 * Builds and caches the recommended-app catalogue from JSON strings held in settings: one featured
 * app, a banner image URL and a list of further apps. Each becomes a model whose state comes from
 * the install check and from local download records that still match its URLs. Construction
 * triggers loading, but only the featured app is parsed on the calling thread; the list is filled
 * on a worker thread, so it can still be empty right after getInstance returns. Lookups check the
 * featured app first, then the list, by package name. Static helpers check, fetch and decode
 * cached images per ad position, and startDownload builds and enqueues a group of unfinished APK
 * and OBB items.
 */
package app.recommend;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.config2.ChannelConfig;
import app.dialog.CommonSelectDialog;
import app.download2.DownloadItem;
import app.download4.DownloadGroup;
import app.download4.DownloadManager;
import app.download4.DownloadRecord;
import app.zenberia.AppSettings;
import app.log.Logger;
import app.util.AppContext;
import app.util.NetworkUtils;
import app.util.ThreadUtils;
import app.util2.AccelerateManager;
import app.util2.Callback;
import app.util2.ItemActionHelper;
import app.util2.StringUtils;
import app.util2.ToastUtils;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.gallara.R;
import com.talrobex.gallara.application.SuperBoostApplication;
import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppManager {
    public static final String TAG = "RecommendApp";

    /**
     * 主界面推荐bannder图
     */
    public static String mainBgAdPos = "ad_pos_recommend_main_bg";

    /**
     * 主界面推荐充值app icon
     */
    public static String rechargeAdPos = "ad_pos_recommend_recharge";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly built object.
     */
    public static volatile RecommendAppManager instance;

    /**
     * Stays null while the featured-app setting is empty, so a later load call tries parsing
     * again.
     */
    public NewAppAddItemModel featuredApp;
    /**
     * A copy-on-write list lets UI code iterate safely while the worker thread in loadAppList
     * clears and refills it; each iteration walks a snapshot.
     */
    public List<NewAppAddItemModel> apps = new CopyOnWriteArrayList<>();
    /**
     * Separate from apps: only cacheApp fills it and only removeCachedApp removes from it, and
     * getAppByPackage reads nothing else.
     */
    public Map<String, NewAppAddItemModel> appsByPackage = new HashMap<>();

    /**
     * 主界面bannder图
     */
    public String bannerImg;

    /**
     * The first getInstance call therefore parses the configuration and schedules the list load as
     * a side effect.
     */
    public RecommendAppManager() {
        // 初始化即开始分析配置
        load();
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists; the second check
     * inside the lock stops two threads that both saw null from building two managers.
     */
    public static RecommendAppManager getInstance() {
        if (instance == null) {
            synchronized (RecommendAppManager.class) {
                if (instance == null) {
                    instance = new RecommendAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * 推荐充值入口是否就绪
     *
     * @return true：控制开启，跳转url有效，icon url有效，icon图已加载
     */
    public static boolean isRechargeEntryReady() {
        // Each check runs in turn and the first failure returns false. A missing icon also starts
        // its download, so a later call can return true once the file is on disk.
        if (!AppSettings.isRecmRechargeShow()) {
            Logger.info(TAG, "推荐充值入口云控是关");
            return false;
        }

        if (TextUtils.isEmpty(AppSettings.getRecmRechargeJumpUrl())) {
            Logger.info(TAG, "推荐充值跳转URL地址是空");
            return false;
        }

        if (TextUtils.isEmpty(AppSettings.getRecmRechargeIconUrl())) {
            Logger.info(TAG, "推荐充值Icon URL地址是空");
            return false;
        }

        if (!isIconCached(rechargeAdPos)) {
            Logger.info(TAG, "主界面推荐充值入口Icon图不存在 开始下载图");
            downloadImage(rechargeAdPos, AppSettings.getRecmRechargeIconUrl());
            return false;
        }

        return true;
    }

    /**
     * Only tests that a file exists at the path settings give for this ad position; a partly
     * written file would still count as cached.
     */
    public static boolean isIconCached(String adPos) {
        String path = AppSettings.getRcmdCustomImgPath(adPos);
        File file = new File(path);
        return file.exists();
    }

    public NewAppAddItemModel getFeaturedApp() {
        return featuredApp;
    }

    public List<NewAppAddItemModel> getApps() {
        return apps;
    }

    /**
     * 配置信息
     */
    public void load() {
        // Fills only what is missing, so calling it again after both parts loaded does nothing.
        // loadAppList returns before the list is filled, so apps can still be empty here just
        // after it was scheduled.
        if (featuredApp == null) {
            parseFeaturedApp();
        }
        if (apps.isEmpty()) {
            loadAppList();
        }
    }

    public NewAppAddItemModel getAppByPackage(String packageName) {
        return appsByPackage.get(packageName);
    }

    /**
     * 获取app推荐VPN地区代号
     *
     * @param packageName 包名
     * @return null:无效
     */
    public String getVpnRegion(String packageName) {
        // Nothing is searched while featuredApp is null, so the result is null then, even for a
        // package in the list. A parsed entry without the region key yields an empty string,
        // because optString defaults to that, not null.
        if (featuredApp != null && apps != null) {
            if (TextUtils.equals(packageName, featuredApp.packageName)) {
                return featuredApp.vpnRegion;
            }
            for (NewAppAddItemModel app : apps) {
                if (TextUtils.equals(packageName, app.packageName)) {
                    return app.vpnRegion;
                }
            }
        }
        return null;
    }

    /**
     * Linear search that returns the first list entry with an equal package name; the featured app
     * is not checked here.
     */
    public NewAppAddItemModel findAppInList(String packageName) {
        if (apps == null) {
            return null;
        }
        for (NewAppAddItemModel app : apps) {
            if (TextUtils.equals(packageName, app.packageName)) {
                return app;
            }
        }
        return null;
    }

    /**
     * Keyed by package name, so caching a second model with the same package replaces the first.
     */
    public void cacheApp(NewAppAddItemModel app) {
        appsByPackage.put(app.packageName, app);
    }

    /**
     * Returns at most two models: the featured app, then the first list entry with that package.
     * For example, a package that is both featured and listed gives [featuredApp, listEntry]; one
     * only in the list gives a single entry.
     */
    public List<NewAppAddItemModel> getMatchingApps(String packageName) {
        List<NewAppAddItemModel> matches = new ArrayList<>();
        if (featuredApp != null && TextUtils.equals(packageName, featuredApp.packageName)) {
            matches.add(featuredApp);
        }
        for (NewAppAddItemModel app : apps) {
            if (TextUtils.equals(packageName, app.packageName)) {
                matches.add(app);
                break;
            }
        }
        return matches;
    }

    /**
     * 主界面推荐，是否可以下载
     */
    public boolean canDownloadFeatured() {
        // Even a featured app with a name and URL is not downloadable on the boost channel.
        if (featuredApp == null) {
            Logger.info("DownloadMgr", "推荐应用对象是空");
            return false;
        }
        if (TextUtils.isEmpty(featuredApp.appName)) {
            Logger.info("DownloadMgr", "推荐应用名是空");
            return false;
        }
        if (TextUtils.isEmpty(featuredApp.downloadUrl)) {
            Logger.info("DownloadMgr", "推荐url为空");
            return false;
        }

        if (ChannelConfig.isBoostChannel()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same lookup order as getVpnRegion; optBoolean yields false when the config omits the key.
     */
    public boolean isForceVpn(String packageName) {
        if (featuredApp != null && apps != null) {
            if (TextUtils.equals(packageName, featuredApp.packageName)) {
                return featuredApp.forceVpn;
            }
            for (NewAppAddItemModel app : apps) {
                if (TextUtils.equals(packageName, app.packageName)) {
                    return app.forceVpn;
                }
            }
        }
        return false;
    }

    /**
     * 只要在推荐库中，就是有效数据
     */
    public NewAppAddItemModel findAnyApp(String packageName) {
        // The featured app wins when the same package also appears in the list.
        if (featuredApp != null && TextUtils.equals(packageName, featuredApp.packageName)) {
            return featuredApp;
        }
        return findAppInList(packageName);
    }

    /**
     * 检验主界面Banner是否能正常使用。url有效，图已缓存
     */
    public boolean isBannerReady() {
        // Same pattern as isRechargeEntryReady: a missing banner file starts a download and
        // reports not ready, so readiness shows up on a later call.
        if (TextUtils.isEmpty(bannerImg)) {
            Logger.info("DownloadMgr", "主界面推荐url地址为空");
            return false;
        }

        if (!isIconCached(mainBgAdPos)) {
            Logger.info("DownloadMgr", "主界面推荐图不存在 开始下载图");
            downloadImage(mainBgAdPos, bannerImg);
            return false;
        }

        return true;
    }

    /**
     * 移除指定缓存
     */
    public void removeCachedApp(String packageName) {
        // Touches only the cache map; apps and featuredApp keep the entry.
        appsByPackage.remove(packageName);
    }

    // 解析推荐应用配置
    private void parseFeaturedApp() {
        // Missing keys fall back to org.json defaults: an empty string for text, 0 for longs, NaN
        // for the score and false for forceVpn.
        String mainRec = AppSettings.getMainRecMainConfig();
        if (TextUtils.isEmpty(mainRec)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(mainRec);

            if (featuredApp == null) {
                featuredApp = new NewAppAddItemModel();
            }

            bannerImg = obj.optString(RecommendJsonKeys.bannerImgKey);
            featuredApp.appName = obj.optString(RecommendJsonKeys.nameKey);
            featuredApp.iconUrl = obj.optString(RecommendJsonKeys.iconUrlKey);

            featuredApp.fiveStart = obj.optDouble(RecommendJsonKeys.scoreKey);
            featuredApp.version = obj.optLong(RecommendJsonKeys.versionKey);
            featuredApp.packageName = obj.optString(RecommendJsonKeys.packageNameKey);
            featuredApp.totalSize = obj.optLong(RecommendJsonKeys.totalSizeKey);
            featuredApp.state = NewAppAddItemModel.State.NORMAL;

            featuredApp.forceVpn = obj.optBoolean(RecommendJsonKeys.forceVpnKey);
            featuredApp.vpnRegion = obj.optString(RecommendJsonKeys.defaultNodeKey);

            // Only the first APK URL is used. For example, apk_url ["u1","u2"] sets downloadUrl to
            // "u1", while every entry of obb_url is appended.
            JSONArray apk = obj.optJSONArray(RecommendJsonKeys.apkUrlKey);
            if (apk != null && apk.length() > 0) {
                featuredApp.downloadUrl = apk.getString(0);
            }
            JSONArray obb = obj.optJSONArray(RecommendJsonKeys.obbUrlKey);
            if (obb != null && obb.length() > 0) {
                for (int j = 0; j < obb.length(); j++) {
                    featuredApp.oobDownloadUrls.add(obb.getString(j));
                }
            }
            // Stale records are removed before they are attached and before the state is chosen.
            // The state is then picked in this order: VirtualCore.get().isAppInstalled(...) first, then remaining
            // download records, then NORMAL.
            List<DownloadRecord> records = DownloadManager.getInstance().getRecords(featuredApp.packageName);
            // The records list is trimmed first, so the stale records are neither attached to the
            // model nor counted in the DOWNLOAD check below.
            removeStaleRecords(featuredApp, records);
            featuredApp.addRecords(records);
            if (VirtualCore.get().isAppInstalled(featuredApp.packageName)) {
                featuredApp.state = NewAppAddItemModel.State.INSTALLED;
            } else if (records != null && !records.isEmpty()) {
                featuredApp.state = NewAppAddItemModel.State.DOWNLOAD;
            } else {
                featuredApp.state = NewAppAddItemModel.State.NORMAL;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 解析推荐应用列表
    private void loadAppList() {
        // Parsing runs on a worker thread, so this method returns at once and readers may see the
        // list at any stage of filling.
        ThreadUtils.execute(() -> {
            String recListStr = AppSettings.getRecommendAppList();
            if (TextUtils.isEmpty(recListStr)) {
                return;
            }
            // Clearing comes after the empty check, so an empty setting leaves any earlier list
            // untouched.
            apps.clear();
            try {
                JSONArray arr = new JSONArray(recListStr);
                Logger.info(TAG, arr.toString());
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = (JSONObject) arr.get(i);
                    NewAppAddItemModel app = new NewAppAddItemModel();
                    app.appName = obj.optString(RecommendJsonKeys.nameKey);
                    app.iconUrl = obj.optString(RecommendJsonKeys.iconUrlKey);

                    app.fiveStart = obj.optDouble(RecommendJsonKeys.scoreKey);
                    app.version = obj.optLong(RecommendJsonKeys.versionKey);
                    app.packageName = obj.optString(RecommendJsonKeys.packageNameKey);
                    app.totalSize = obj.optLong(RecommendJsonKeys.totalSizeKey);
                    app.state = NewAppAddItemModel.State.NORMAL;
                    app.forceVpn = obj.optBoolean(RecommendJsonKeys.forceVpnKey);
                    app.vpnRegion = obj.optString(RecommendJsonKeys.defaultNodeKey);

                    JSONArray apk = obj.optJSONArray(RecommendJsonKeys.apkUrlKey);
                    if (apk != null && apk.length() > 0) {
                        app.downloadUrl = apk.getString(0);
                    }
                    JSONArray obb = obj.optJSONArray(RecommendJsonKeys.obbUrlKey);
                    if (obb != null && obb.length() > 0) {
                        for (int j = 0; j < obb.length(); j++) {
                            app.oobDownloadUrls.add(obb.getString(j));
                        }
                    }
                    // Each model is published as soon as it is parsed, still in state NORMAL; its
                    // real state is set only in the second pass below.
                    apps.add(app);
                }

                // States are set after the whole array is parsed, from install status, then
                // surviving download records, the same order as for the featured app.
                for (NewAppAddItemModel app : apps) {
                    List<DownloadRecord> records = DownloadManager.getInstance().getRecords(app.packageName);
                    removeStaleRecords(app, records);
                    app.addRecords(records);
                    if (VirtualCore.get().isAppInstalled(app.packageName)) {
                        app.state = NewAppAddItemModel.State.INSTALLED;
                    } else if (records != null && !records.isEmpty()) {
                        app.state = NewAppAddItemModel.State.DOWNLOAD;
                    } else {
                        app.state = NewAppAddItemModel.State.NORMAL;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    // 下载地址已变化的本地下载记录从列表中移除并删除
    private void removeStaleRecords(NewAppAddItemModel app, List<DownloadRecord> records) {
        // A null list means there are no records, so there is nothing to compare or delete.
        if (records == null) {
            return;
        }
        // Record URLs are compared with the URL-encoded form of the current APK and OBB URLs, the
        // same encoding startDownload passes to queryStatus. For example, a record of an older APK
        // URL matches neither, so it is dropped.
        List<String> validUrls = new ArrayList<>();
        if (!TextUtils.isEmpty(app.downloadUrl)) {
            validUrls.add(StringUtils.urlEncode(app.downloadUrl));
        }
        for (String obbUrl : app.oobDownloadUrls) {
            validUrls.add(StringUtils.urlEncode(obbUrl));
        }
        // The iterator removes stale records from the caller's own list, which is how the caller's
        // later isEmpty check sees only valid records; the list must therefore be modifiable.
        Iterator<DownloadRecord> iterator = records.iterator();
        List<DownloadRecord> staleRecords = new ArrayList<>();
        while (iterator.hasNext()) {
            DownloadRecord record = iterator.next();
            if (!validUrls.contains(record.getUrl())) {
                staleRecords.add(record);
                iterator.remove();
                Logger.info("FileDownloaderManager", app.packageName + "download url update, remove the local history:" + record.getUrl());
            }
        }

        // Deletion goes to the download manager in one batch and is skipped when every record is
        // still valid.
        if (!staleRecords.isEmpty()) {
            Logger.info("FileDownloaderManager", "ready to remove");
            DownloadManager.getInstance().deleteRecords(staleRecords);
        }
    }

    /**
     * 获取加载到内存的bitmap
     *
     * @param adPos 广告位置
     * @return 图不存在时为null
     */
    public static Bitmap loadIconBitmap(String adPos) {
        // Returns null when the file is absent. BitmapFactory.decodeFile also returns null for a
        // file it cannot decode.
        String path = AppSettings.getRcmdCustomImgPath(adPos);
        File file = new File(path);
        if (!file.exists()) {
            return null;
        } else {
            return BitmapFactory.decodeFile(path);
        }
    }

    /**
     * 下载推荐图片
     *
     * @param adPos    广告位置
     * @param imageUrl 图的地址
     */
    public static void downloadImage(String adPos, String imageUrl) {
        // An empty URL is ignored before any thread work is submitted.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        ThreadUtils.submit(new Runnable() {
            @Override
            public void run() {
                // Only the two known ad positions map to a task id; any other position is logged
                // and no download starts.
                String adId = "";
                if (mainBgAdPos.equals(adPos)) {
                    adId = "20003";
                } else if (rechargeAdPos.equals(adPos)) {
                    adId = "20001";
                }
                if (TextUtils.isEmpty(adId)) {
                    Logger.warn("DownloadMgr", "download img id is null");
                    return;
                }
                String downloadPath = AppSettings.getRcmdCustomImgPath(adPos);
                // The callbacks do nothing, so completion is never reported here. Callers detect
                // success later, when isIconCached finds the file at downloadPath.
                DownloadItem task = app.download3.DownloadManager.getInstance().createImageTask(adId, imageUrl, null, downloadPath, false, new app.download3.DownloadManager.TaskCallback() {
                    @Override
                    public void onStart(String taskId) {
                    }

                    @Override
                    public void onProgress(String taskId, String progress) {

                    }

                    @Override
                    public void onFinish(String taskId, String filePath, boolean isExisted) {

                    }

                    @Override
                    public void onError(String taskId) {

                    }
                });
                app.download3.DownloadManager.getInstance().startImageTask(task);
            }
        });
    }


    /**
     * 开始下载任务。
     *
     * @return 无需下载时返回true，其余情况返回false
     */
    public boolean startDownload(NewAppAddItemModel app, Callback<Long> callback, Activity activity) {
        // Returns true only when every needed file is already downloaded. Errors, too little
        // space, no network, a queued group and an open confirm dialog all return false.
        if (app == null) {
            return false;
        }
        String url = app.downloadUrl;
        if (TextUtils.isEmpty(url)) {
            Logger.warn(TAG, "主界面推荐app，url地址为空");
            return false;
        }

        final DownloadGroup downloadGroup = new DownloadGroup();
        downloadGroup.setPackageName(app.packageName);
        // Without a task item for the APK URL the method stops, so OBB files are never queued
        // alone.
        final DownloadGroup.TaskItem item = ItemActionHelper.createTaskItem(url);
        if (null == item) {
            return false;
        }
        downloadGroup.setAppName(app.appName);
        int status = DownloadManager.getInstance().queryStatus(app.packageName, StringUtils.urlEncode(url), item.targetPath);
        // For a preinstalled app the APK is never queued, but its OBB files are still checked
        // below.
        if (!ItemActionHelper.isPreinstalled(app)) {
            // An item is queued again if its status is not a success or its target file is gone.
            // For example, a success status whose file was deleted still downloads again.
            if (!ItemActionHelper.isDownloadSuccess(status) || !new File(item.targetPath).exists()) {
                downloadGroup.addItem(item);
            }
        }

        List<String> oobDownloadUrls = app.oobDownloadUrls;
        if (null != oobDownloadUrls && !oobDownloadUrls.isEmpty()) {
            for (String obbUrl : oobDownloadUrls) {
                DownloadGroup.TaskItem obbItem = ItemActionHelper.createObbTaskItem(app.packageName, obbUrl);
                if (null == obbItem) {
                    continue;
                }
                // OBB items get a shared resource label as their task name in place of the app
                // name.
                obbItem.taskName = SuperBoostApplication.getContext().getString(R.string.label_resource);
                status = DownloadManager.getInstance().queryStatus(app.packageName, StringUtils.urlEncode(obbUrl), obbItem.targetPath);
                if (!ItemActionHelper.isDownloadSuccess(status) || !new File(obbItem.targetPath).exists()) {
                    downloadGroup.addItem(obbItem);
                }
            }
        }

        // The space needed is the total size minus what is already on disk for the queued items.
        // For example, a 500 MB app with 200 MB downloaded needs 300 MB, and that figure is passed
        // to the callback when space is short.
        long requiredSpace = app.totalSize - ItemActionHelper.getDownloadedSize(downloadGroup);
        if (!ItemActionHelper.hasEnoughSpace(requiredSpace)) {
            if (callback != null) {
                callback.call(requiredSpace);
            }
            return false;
        }
        // The network check comes after the space check, so a device low on space reports space
        // even when offline.
        if (!NetworkUtils.isNetworkReady()) {
            ToastUtils.showToast(AppContext.getContext().getString(R.string.message_network_is_not_ready));
            return false;
        }
        // An empty group means everything is already downloaded, which is the only path that
        // returns true.
        if (downloadGroup.getItemCount() > 0) {
            // On Wi-Fi the group is queued at once. On other networks (mobile data) it is queued
            // only after the user confirms in the dialog, as AddAppPresenter does.
            if (NetworkUtils.isWifiConnected()) {
                if (ItemActionHelper.requiresVpnDisconnect(downloadGroup)) {
                    // The VPN message is only shown; the group is enqueued right after, whatever
                    // the user does with it.
                    AccelerateManager.getInstance().showDialogWithMessage(() -> AccelerateManager.getInstance().dismissDialog(), activity, AppContext.getContext().getString(R.string.toast_update_game_need_disconnect_vpn));
                }
                ToastUtils.showToast(R.string.message_download_alert);
                DownloadManager.getInstance().getService().enqueueGroup(downloadGroup);
            } else {
                CommonSelectDialog confirmDialog = ItemActionHelper.createConfirmDialog(activity);
                // The group is queued only when the user confirms, inside this listener; the
                // method has already returned false by then.
                confirmDialog.setConfirmButton(activity.getString(R.string.label_download_confirm), v -> {
                    confirmDialog.dismiss();
                    if (ItemActionHelper.requiresVpnDisconnect(downloadGroup)) {
                        AccelerateManager.getInstance().showDialogWithMessage(() -> AccelerateManager.getInstance().dismissDialog(), activity, AppContext.getContext().getString(R.string.toast_update_game_need_disconnect_vpn));
                    }
                    ToastUtils.showToast(R.string.message_download_alert);
                    DownloadManager.getInstance().getService().enqueueGroup(downloadGroup);
                });
                confirmDialog.show();
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * The same key names serve the featured-app object and each list element; banner_img is read
     * only for the featured config.
     */
    public interface RecommendJsonKeys {
        String bannerImgKey = "banner_img";
        String iconUrlKey = "icon_url";
        String nameKey = "name";
        String scoreKey = "score";
        String versionKey = "version";
        String packageNameKey = "package_name";
        String totalSizeKey = "total_size";
        String apkUrlKey = "apk_url";
        String obbUrlKey = "obb_url";
        String forceVpnKey = "force_open_vpn";
        String defaultNodeKey = "default_node";
    }
}
