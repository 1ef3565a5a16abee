/*
 * Decides what a recommended app's row offers, and prepares the download tasks that row needs.
 * Task builders turn URLs into DownloadGroup tasks bound to a target path, either in the APK
 * folder or under the package's OBB folder. getItemAction combines the virtual engine's install
 * state with the model's download records, which carry FileDownloader status codes. The dialog
 * builders and handleActivityResult cover low space, mobile data and a missing network. Most
 * public methods have a second name that only forwards to the first. All methods are static, and
 * the state they read lives in DownloadManager, VpnManager, VirtualAppManager and the models.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import app.dialog.CommonDialog;
import app.dialog.CommonSelectDialog;
import app.download3.ApkStorage;
import app.download4.DownloadGroup;
import app.download4.DownloadManager;
import app.download4.DownloadRecord;
import app.plugin.callback.VpnManager;
import app.plugin.launch.VirtualAppManager;
import app.util.NetworkUtils;

import com.elrozo.virtual.client.core.VirtualCore;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.talrobex.gallara.R;
import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;

import java.io.File;
import java.util.List;

/**
 * The rules behind a recommended app's row: which action its button does, which files a download
 * needs, the space, network and VPN checks, and the dialogs around them. Statuses are
 * FileDownloader's; sizes the user sees are in MB, as the config's total_size.
 */
public class ItemActionHelper {

    /** Action codes of a row: start, add, pause, resume, install the downloaded APK. */
    public static final int ACTION_NONE = -1;
    public static final int ACTION_START = 0;
    public static final int ACTION_ADD = 1;
    public static final int ACTION_PAUSE = 2;
    public static final int ACTION_RESUME = 3;
    public static final int ACTION_INSTALL = 4;

    /**
     * createNetworkDialog passes this code to startActivityForResult, and handleActivityResult
     * matches it. The activity's onActivityResult has to forward the call for the check to run.
     */
    public static final int REQUEST_NETWORK_SETTINGS = 10010;
    /**
     * There are 1,048,576 bytes per MB. The constant turns MB into bytes in hasEnoughSpace and
     * bytes back into whole MB in getDownloadedSize.
     */
    private static final long MB = 1024L * 1024L;

    /** The APK of an app: downloaded from url into the APK folder under the url's file name. */
    public static DownloadGroup.TaskItem createApkTask(String url) {
        // The path comes from ApkStorage. If it is empty, newTask gives null instead of a task.
        return newTask(url, ApkStorage.getFilePathForUrl(url));
    }

    public static DownloadGroup.TaskItem createTaskItem(String url) {
        return createApkTask(url);
    }

    /** An OBB resource: saved as Android/obb/&lt;package&gt;/&lt;file name&gt; on the shared storage. */
    public static DownloadGroup.TaskItem createResourceTask(String packageName, String url) {
        return newTask(url, obbPath(packageName, url));
    }

    public static DownloadGroup.TaskItem createObbTaskItem(String packageName, String url) {
        return createResourceTask(packageName, url);
    }

    /** A task that downloads url to path; null without a path. */
    private static DownloadGroup.TaskItem newTask(String url, String path) {
        // Callers must skip a null result. getDownloadedSize likewise ignores items without a
        // targetPath.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        DownloadGroup.TaskItem item = new DownloadGroup.TaskItem();
        item.url = url;
        item.targetPath = path;
        item.setEnabled(true);
        return item;
    }

    private static String obbPath(String packageName, String url) {
        String fileName = ApkStorage.getFileName(url);
        // Without a package name or a file name there is no path. isResourceAvailable then counts
        // that URL as present.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        // For example, package com.example.game with a url ending in main.obb gives <external
        // storage>/<androidDir>/<obbDir>/com.example.game/main.obb.
        return new File(Environment.getExternalStorageDirectory(), ApkStorage.androidDir + File.separator + ApkStorage.obbDir
                + File.separator + packageName + File.separator + fileName).getAbsolutePath();
    }

    public static boolean isDownloaded(int status) {
        return status == FileDownloadStatus.completed;
    }

    public static boolean isDownloadSuccess(int status) {
        return isDownloaded(status);
    }

    /** Pending, started, connected, progress, block-complete or retry. */
    public static boolean isDownloading(int status) {
        return FileDownloadStatus.isIng(status);
    }

    public static boolean isDownloadingStatus(int status) {
        return isDownloading(status);
    }

    public static boolean isActiveStatus(int status) {
        return isDownloading(status);
    }

    /** Whether the download folder has at least requiredMb MB free. */
    public static boolean hasEnoughSpace(long requiredMb) {
        // A required size of zero or less, meaning it is unknown, never blocks a download.
        if (requiredMb <= 0) {
            return true;
        }
        // For example, requiredMb 300 needs 314,572,800 free bytes. getAvailableSize returns 0 for
        // a path StatFs rejects, so an unusable folder fails any positive requirement.
        return StorageUtils.getAvailableSize(ApkStorage.getDownloadDir()) >= requiredMb * MB;
    }

    public static boolean hasEnoughStorage(long requiredMb) {
        return hasEnoughSpace(requiredMb);
    }

    /** MB the engine already holds for the group's files (resumed downloads need less space). */
    public static long getDownloadedSize(DownloadGroup group) {
        long bytes = 0;
        if (group != null) {
            for (DownloadGroup.TaskItem item : group.items) {
                if (item == null || TextUtils.isEmpty(item.targetPath)) {
                    continue;
                }
                // The id is FileDownloader's id for the URL-encoded url together with the target
                // path. getSoFar gives the bytes already written for that id, and negative values
                // are clamped to 0.
                int id = FileDownloadUtils.generateId(StringUtils.urlEncode(item.url), item.targetPath);
                bytes += Math.max(0, DownloadManager.getInstance().getService().getSoFar(id));
            }
        }
        // Integer division drops the partial MB, so 1.9 MB written counts as 1 MB. A space check
        // that subtracts this value therefore asks for slightly more, never less.
        return bytes / MB;
    }

    /** A download with the boost connected: the boost must be stopped while it runs. */
    public static boolean needDisconnectVpn(DownloadGroup group) {
        // A null or empty group never requires the VPN to be disconnected, whatever the VPN state.
        return group != null && group.getItemCount() > 0 && VpnManager.getInstance().isConnected();
    }

    public static boolean requiresVpnDisconnect(DownloadGroup group) {
        return needDisconnectVpn(group);
    }

    /** The record of the task the model is downloading now, or null. */
    public static DownloadRecord findRecord(NewAppAddItemModel model) {
        // INDEX_INVALID marks a model with no current download, and a null model behaves the same
        // way.
        if (model == null || model.currentDownloadRecord == NewAppAddItemModel.INDEX_INVALID) {
            return null;
        }
        return model.findRecord(model.currentDownloadRecord);
    }

    public static DownloadRecord getActiveRecord(NewAppAddItemModel model) {
        return findRecord(model);
    }

    /** (bytes so far, total bytes) of a record. */
    public static Pair<Long, Long> getProgress(DownloadRecord record) {
        if (record == null) {
            // A null record gives (0, 0), so callers need no null check. Any ratio still needs the
            // total checked for 0.
            return new Pair<>(0L, 0L);
        }
        return new Pair<>(record.getSoFar(), record.getTotal());
    }

    public static Pair<Long, Long> getProgressPair(DownloadRecord record) {
        return getProgress(record);
    }

    /** Installed in the virtual space at the server's version: only its resources may be needed. */
    public static boolean isPreinstalled(NewAppAddItemModel model) {
        // This is true only when the engine reports that no update is needed for the package,
        // called with version 0 and the model. A null model never counts as preinstalled.
        return model != null && !VirtualAppManager.getInstance().needsUpdate(model.packageName, 0, model);
    }

    public static boolean shouldSkipMainDownload(NewAppAddItemModel model) {
        return isPreinstalled(model);
    }

    /** Every OBB file the app lists is on disk. */
    public static boolean isResourceAvailable(NewAppAddItemModel model) {
        // With no model or no OBB list there is nothing to wait for, so the resources count as
        // available.
        if (model == null || model.oobDownloadUrls == null) {
            return true;
        }
        for (String url : model.oobDownloadUrls) {
            String path = obbPath(model.packageName, url);
            // Null paths (no package or file name) are skipped and count as present. A directory
            // at the path counts as missing, because isFile is required.
            if (path != null && !new File(path).isFile()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isResourceValid(NewAppAddItemModel model) {
        return isResourceAvailable(model);
    }

    public static boolean isDownloadFailed(NewAppAddItemModel model) {
        if (model == null) {
            return false;
        }
        // A single record in the error state marks the whole item as failed, even if its other
        // records completed.
        for (DownloadRecord record : model.getRecords()) {
            if (record.getStatus() == FileDownloadStatus.error) {
                return true;
            }
        }
        return false;
    }

    /**
     * The action of a row's button: start an app installed at the server's version, pause a
     * running download, install a finished one, resume a stopped one, else add (download) it.
     */
    public static int getItemAction(NewAppAddItemModel model) {
        // A null model, or one that is being installed, gets no action, so the button does nothing
        // until the install ends.
        if (model == null || model.state == NewAppAddItemModel.State.INSTALLING) {
            return ACTION_NONE;
        }
        // Both the engine install and the version check must hold. An app that is installed but
        // outdated falls through to its download records.
        if (VirtualCore.get().isAppInstalled(model.packageName) && isPreinstalled(model)) {
            return ACTION_START;
        }
        List<DownloadRecord> records = model.getRecords();
        if (records == null || records.isEmpty()) {
            return ACTION_ADD;
        }
        // The order of checks matters. Any running record returns PAUSE at once. Otherwise INSTALL
        // needs every record completed with its file still on disk. For example, with two records,
        // one completed and one paused, the result is RESUME. With both completed but one file
        // deleted, the result is also RESUME.
        boolean allDone = true;
        for (DownloadRecord record : records) {
            if (isDownloading(record.getStatus())) {
                return ACTION_PAUSE;
            }
            // The existence check catches completed downloads whose file was later removed. Such
            // rows are offered as resume rather than install.
            if (!isDownloaded(record.getStatus()) || TextUtils.isEmpty(record.getTargetFilePath())
                    || !new File(record.getTargetFilePath()).exists()) {
                allDone = false;
            }
        }
        return allDone ? ACTION_INSTALL : ACTION_RESUME;
    }

    public static int getActionType(NewAppAddItemModel model) {
        return getItemAction(model);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isAvailable(context);
    }

    public static boolean isNetworkReady(Context context) {
        return isNetworkAvailable(context);
    }

    /** A message with one button that closes it (e.g. the space still needed). */
    public static CommonDialog createMemoryDialog(Context context, String message) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setTitle(context.getString(R.string.app_name));
        dialog.setDescription(message);
        dialog.setConfirmButton(context.getString(R.string.ok), (d, which) -> d.dismiss());
        // The cancel view is hidden, so the OK button, which only dismisses, is the single action.
        dialog.cancelView.setVisibility(View.GONE);
        return dialog;
    }

    public static CommonDialog createMessageDialog(Context context, String message) {
        return createMemoryDialog(context, message);
    }

    /** Asks before a download on mobile data; the caller sets the confirm button. */
    public static CommonSelectDialog createConfirmDialog(Activity activity) {
        // The dialog only offers cancel until the caller adds the confirm button that continues
        // the download.
        CommonSelectDialog dialog = new CommonSelectDialog(activity);
        dialog.setTitleText(activity.getString(R.string.app_name));
        dialog.setDescription(activity.getString(R.string.message_download_not_wifi));
        dialog.checkBox.setVisibility(View.GONE);
        dialog.setCancelButton(activity.getString(R.string.cancel), v -> dialog.dismiss());
        return dialog;
    }

    /** No network: offers the system's network settings, see handleActivityResult. */
    public static CommonDialog createNetworkDialog(Activity activity) {
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitle(activity.getString(R.string.app_name));
        dialog.setDescription(activity.getString(R.string.message_network_is_not_ready));
        // The dialog closes before the settings screen opens. Coming back delivers
        // REQUEST_NETWORK_SETTINGS to the activity's onActivityResult.
        dialog.setConfirmButton(activity.getString(R.string.label_network_settings), (d, which) -> {
            d.dismiss();
            activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), REQUEST_NETWORK_SETTINGS);
        });
        dialog.setCancelButton(activity.getString(R.string.cancel), (d, which) -> d.dismiss());
        return dialog;
    }

    /** Shown while an app with resources waits for the network. */
    public static CommonDialog createLoadingDialog(Activity activity) {
        // This returns the same no-network dialog as createNetworkDialog, with its
        // network-settings button.
        return createNetworkDialog(activity);
    }

    /** Back from the network settings: says so when the network is still down. */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode) {
        // resultCode is not read. Only the request code and a fresh network check decide whether
        // the toast shows.
        if (requestCode == REQUEST_NETWORK_SETTINGS && !isNetworkAvailable(activity)) {
            ToastUtils.showToast(activity.getString(R.string.message_network_is_not_ready));
        }
    }
}
