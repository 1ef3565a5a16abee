/*
 * Drives the add-app screen. loadApps builds the list of recommended apps that are not yet
 * installed in the virtual environment and tags each with its download records and state. addApp
 * either installs straight from an existing copy or downloaded file, or builds a DownloadGroup and
 * starts it, possibly after a Wi-Fi confirmation. While the presenter is registered between
 * onCreate and onDestroy, it receives download progress and install results and pushes each
 * changed model to the view. The models list is the shared lookup table that findApp searches for
 * incoming events.
 */
package app.zenberia.add;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import app.zenberia.AppPackageManager;
import app.zenberia.SystemInstalledAppManager;
import app.zenberia.add.contract.AddAppContract;
import app.zenberia.add.contract.BaseContract;
import app.download.FileDownloaderManager;
import app.download4.DownloadGroup;
import app.download4.DownloadManager;
import app.download4.DownloadRecord;
import app.log.Logger;
import app.plugin.launch.VirtualAppManager;
import app.recommend.RecommendAppManager;
import app.util.AppContext;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.ThreadUtils;
import app.util2.AccelerateManager;
import app.util2.Callback;
import app.util2.ItemActionHelper;
import app.util2.StringUtils;
import app.util2.ToastUtils;

import com.elrozo.virtual.client.core.VirtualCore;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.talrobex.gallara.R;
import com.talrobex.gallara.zenberia.model.AppItemModel;
import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddAppPresenter implements AddAppContract.Presenter, DownloadManager.DownloadListener, FileDownloaderManager.Listener {

    /**
     * Set by attachView and cleared in onDestroy; every callback checks it before touching the UI.
     */
    public AddAppContract.View view;

    /**
     * Replaced only on the main thread by setModels, and read by findApp for every progress and
     * install event.
     */
    public ArrayList<NewAppAddItemModel> models = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers with both managers; onDestroy must remove both, or the singletons keep
        // delivering events to a dead presenter.
        DownloadManager.getInstance().addListener(this);
        FileDownloaderManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Cleared before unregistering, so callbacks already in flight see null and skip the UI.
        view = null;
        DownloadManager.getInstance().removeListener(this);
        FileDownloaderManager.getInstance().removeListener(this);
    }

    public ArrayList<NewAppAddItemModel> getModels() {
        return models;
    }

    @Override
    public void addApp(NewAppAddItemModel model, Activity activity) {
        // Used for both install paths below; on success it also tells AppPackageManager and every
        // FileDownloaderManager listener, including this presenter.
        VirtualAppManager.InstallCallback callback = new VirtualAppManager.InstallCallback() {
            @Override
            public void onFailure() {
                Logger.log("DownloadMgr", "\u5b89\u88c5" + model.appName + "\u5931\u8d25");
                model.state = NewAppAddItemModel.State.INSTALLED_FAILED;
                if (view != null) {
                    view.updateModel(model);
                }
            }

            @Override
            public void onSuccess() {
                Logger.log("DownloadMgr", "\u5b89\u88c5" + model.appName + "\u6210\u529f");
                model.state = NewAppAddItemModel.State.INSTALLED;
                if (view != null) {
                    view.updateModel(model);
                }
                AppPackageManager.getInstance().addNewApp(model);
                // This reaches this presenter's onInstallFinished too, so the view is refreshed a
                // second time.
                FileDownloaderManager.getInstance().notifyInstalled(true, model);
            }
        };

        //优先检查本地是否有相应的apk,如果有，则直接安装
        if (AppUtils.isPackageInstalled(model.packageName) && !VirtualCore.get().isAppInstalled(model.packageName)) {
            //真实手机存在该apk
            int localVersion = AppUtils.getPackageVersionCode(model.packageName);
            Logger.log("DownloadMgr", "\u672c\u5730\u5e94\u7528\u7248\u672c\u53f7\uff1a" + localVersion + ";\u670d\u52a1\u5668\u7248\u672c\u53f7\u4e3a\uff1a" + model.version);
            // The on-device copy is reused only if its version is at least the server's and the
            // system app list knows it. For example, local 12 and server 10 installs from the
            // device's source dir with no download, while local 9 falls through to the download
            // path.
            AppItemModel app = SystemInstalledAppManager.getInstance().getApp(model.packageName);
            if (localVersion >= model.version && app != null) {
                model.state = NewAppAddItemModel.State.INSTALLING;
                view.updateModel(model);
                VirtualAppManager.getInstance().installAppForced(app.getSourceDir(), true, callback);
                return;
            }
        }
        //本地不存在对应的apk或者版本号低于服务器配置，则走下载流程
        String downloadUrl = model.downloadUrl;
        // Later steps need view.getContext and dialogs, so a detached view stops the flow before
        // any task is built.
        if (view == null) {
            return;
        }
        DownloadGroup.TaskItem mainItem = ItemActionHelper.createApkTask(downloadUrl);
        // Without a main APK task there is no target path to install from, so nothing happens.
        if (mainItem == null) {
            return;
        }
        DownloadGroup downloadGroup = new DownloadGroup();
        downloadGroup.setPackageName(model.packageName);
        downloadGroup.setAppName(model.appName);
        String targetPath = mainItem.targetPath;
        // Status is looked up by package, URL-encoded address and target path, the same key used
        // for the resource tasks below.
        int status = DownloadManager.getInstance().queryStatus(model.packageName, StringUtils.urlEncode(downloadUrl), targetPath);
        // A record that says downloaded is not enough: if the file was deleted, the main APK is
        // fetched again.
        if (!ItemActionHelper.shouldSkipMainDownload(model) &&
                // 存在相应的任务记录,并且文件存在
                (!ItemActionHelper.isDownloaded(status) || !new File(targetPath).exists())) {
            downloadGroup.addItem(mainItem);
        }

        List<String> url2download = model.oobDownloadUrls;
        if (url2download != null && !url2download.isEmpty()) {
            for (String url : url2download) {
                // Extra resource files become their own tasks. A file is skipped when its record
                // is complete and it is still on disk, so a finished resource is never fetched
                // twice.
                DownloadGroup.TaskItem item = ItemActionHelper.createResourceTask(model.packageName, url);
                if (item != null) {
                    //分资源下载的时候需要修改显示名称（taskName 即任务的显示名，下载地址在 url）
                    item.taskName = view.getContext().getString(R.string.label_resource);
                    // 存在相应的任务记录,并且文件存在,则跳过该文件
                    if (ItemActionHelper.isDownloaded(DownloadManager.getInstance().queryStatus(model.packageName, StringUtils.urlEncode(url), item.targetPath))
                            && new File(item.targetPath).exists()) { continue; }
                    downloadGroup.addItem(item);
                }
            }
        }
        // The network is needed only when something is left to download.
        if (downloadGroup.getItemCount() > 0 && !NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToast(AppContext.getContext().getString(R.string.message_network_is_not_ready));
            return;
        }
        // Only the bytes still missing must fit: for example, a model totalSize of 500 MB with 200
        // MB already reported by the group needs 300 MB free.
        long requiredSize = model.totalSize - ItemActionHelper.getDownloadedSize(downloadGroup);
        if (!ItemActionHelper.hasEnoughSpace(requiredSize)) {
            view.showRequiredSpace(requiredSize);
            return;
        }

        //都不需要下载，直接安装的逻辑
        if (downloadGroup.getItemCount() == 0) {
            // With every file present, the APK at the main target path is installed directly; this
            // covers a group emptied by the checks above.
            VirtualAppManager.getInstance().installApp(mainItem.targetPath, true, callback);
            return;
        }
        // Off Wi-Fi the download starts only inside the confirmation action; the return stops it
        // from also starting below.
        if (!NetworkUtils.isWifiConnected()) {
            view.confirmAction((Void confirm) -> {
                // The VPN dialog only informs the user: its action just dismisses it, and the
                // group starts anyway.
                if (ItemActionHelper.needDisconnectVpn(downloadGroup)) {
                    AccelerateManager.getInstance().showDialogWithMessage(() ->
                                    AccelerateManager.getInstance().dismissDialog(),
                            activity, AppContext.getContext().getString(R.string.toast_add_game_need_disconnect_vpn));
                }
                ToastUtils.showToast(R.string.message_download_alert);
                DownloadManager.getInstance().getService().startGroup(downloadGroup);
            });
            return;
        }

        // Same VPN notice as in the confirmed branch, shown on Wi-Fi before starting.
        if (ItemActionHelper.needDisconnectVpn(downloadGroup)) {
            AccelerateManager.getInstance().showDialogWithMessage(() ->
                            AccelerateManager.getInstance().dismissDialog(),
                    activity, AppContext.getContext().getString(R.string.toast_add_game_need_disconnect_vpn));
        }
        ToastUtils.showToast(R.string.message_download_alert);
        DownloadManager.getInstance().getService().startGroup(downloadGroup);
    }

    @Override
    public void onInstalling(NewAppAddItemModel model) {
        if (view != null && model != null) {
            view.updateModel(model);
        }
    }

    @Override
    public void cancelDownload(NewAppAddItemModel model) {
        // The group is paused rather than removed, so its records stay and a later addApp can skip
        // the parts already finished.
        DownloadGroup downloadGroup = DownloadManager.getInstance().getGroup(model.packageName);
        DownloadManager.getInstance().getService().pauseGroup(downloadGroup);
    }

    public void setModels(List<NewAppAddItemModel> newModels) {
        // Contents are replaced in place, so the list returned by getModels and passed to the load
        // callback stays the same object.
        models.clear();
        models.addAll(newModels);
    }

    @Override
    public void loadApps(Callback<List<NewAppAddItemModel>> callback) {
        // Cleared at once, so findApp returns null and progress events are ignored until the
        // background load hands over.
        models.clear();
        ThreadUtils.runInBackground(() -> {
            //过滤掉已安装的应用
            List<NewAppAddItemModel> recoms = new ArrayList<>(RecommendAppManager.getInstance().getApps());
            // Built apart and handed over on the main thread, where findApp reads models.
            List<NewAppAddItemModel> loaded = new ArrayList<>();
            // The first pass keeps only apps not yet installed in the virtual environment.
            for (NewAppAddItemModel model : recoms) {
                boolean installed = VirtualCore.get().isAppInstalled(model.packageName);
                if (!installed) {
                    loaded.add(model);
                }
            }
            int index = 0;
            // The installed state is set only if an app became installed between the two passes.
            // index is its position in the loaded list: 0, 1, 2 and so on.
            for (NewAppAddItemModel model : loaded) {
                boolean installed = VirtualCore.get().isAppInstalled(model.packageName);
                if (!installed) {
                    //下载记录
                    List<DownloadRecord> records = DownloadManager.getInstance().getRecords(model.packageName);
                    model.addRecords(records);

                    // Any existing record, finished or not, puts the model in the DOWNLOAD state;
                    // no records means NORMAL.
                    if (records != null && !records.isEmpty()) {
                        model.state = NewAppAddItemModel.State.DOWNLOAD;
                    } else {
                        model.state = NewAppAddItemModel.State.NORMAL;
                    }
                } else {
                    //应用已安装
                    model.state = NewAppAddItemModel.State.INSTALLED;
                }
                model.index = index;
                index++;
            }
            // models is swapped and the callback runs on the main thread, where findApp reads the
            // list.
            ThreadUtils.runOnMainThread(() -> {
                setModels(loaded);
                callback.call(models);
            });
        });
    }

    @Override
    public void attachView(BaseContract.ViewContract view) {
        // The cast requires an AddAppContract.View; any other ViewContract throws
        // ClassCastException.
        this.view = (AddAppContract.View) view;
    }

    @Override
    public NewAppAddItemModel findApp(String pkgName) {
        // A null or empty name finds nothing; otherwise the first model with an equal package name
        // is returned.
        if (TextUtils.isEmpty(pkgName)) {
            return null;
        }
        for (NewAppAddItemModel model : models) {
            if (pkgName.equals(model.packageName)) {
                return model;
            }
        }
        return null;
    }

    @Override
    public void onRecordsChanged(DownloadGroup group, List<DownloadRecord> records) {
        if (view == null) {
            return;
        }
        // Merges by task id. For example, with existing tasks 3 and 5 and incoming tasks 5 and 7,
        // task 5 takes the new progress, status and total, and task 7 is appended.
        NewAppAddItemModel item = findApp(group.getPackageName());
        if (item != null) {
            List<DownloadRecord> sourceRecords = item.getRecords();
            // The map avoids a nested scan; it indexes the record objects themselves, so the
            // updates change the model's own records.
            Map<Integer, DownloadRecord> map = new HashMap<>();
            for (DownloadRecord record : sourceRecords) {
                map.put(record.getTaskId(), record);
            }
            for (DownloadRecord target : records) {
                DownloadRecord existRecord = map.get(target.getTaskId());
                if (existRecord == null) {
                    sourceRecords.add(target);
                } else {
                    existRecord.setSoFar(target.getSoFar());
                    existRecord.setStatus(target.getStatus());
                    existRecord.setTotal(target.getTotal());
                }
            }
            view.updateModel(item);
        }
    }

    @Override
    public void onRecordChanged(DownloadGroup group, DownloadRecord target) {
        if (view == null) {
            return;
        }
        NewAppAddItemModel item = findApp(group.getPackageName());
        if (item == null) {
            return;
        }
        List<DownloadRecord> sourceRecords = item.getRecords();
        // Any record event forces the DOWNLOAD state, even when no stored record matches the task
        // id.
        item.state = NewAppAddItemModel.State.DOWNLOAD;
        for (DownloadRecord record : sourceRecords) {
            if(record.getTaskId() != target.getTaskId()) {
                continue;
            }
            // currentDownloadRecord follows whichever task most recently reported a downloading
            // status.
            if (ItemActionHelper.isDownloading(target.getStatus())) {
                item.currentDownloadRecord = record.getTaskId();
            }
            record.setTotal(target.total);
            record.setStatus(target.status);
            record.setSoFar(target.soFar);
            // The view is refreshed only when a matching record was found and updated.
            view.updateModel(item);
            break;
        }
        // An error on any single task pauses the whole group, not just that task.
        if (target.getStatus() == FileDownloadStatus.error) {
            DownloadManager.getInstance().getService().pauseGroup(group);
        }
    }

    @Override
    public void onInstallFinished(boolean result, NewAppAddItemModel model) {
        if (view != null) {
            view.updateModel(model);
        }
    }
}
