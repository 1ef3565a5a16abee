/*
 * Decides whether acceleration may start for a game package, and shows one confirm dialog when a
 * check fails. canAccelerate runs its checks in a fixed order and returns the first failing
 * ResultCode. checkDownloadFinished and checkGoogleLogin each test one condition and show their
 * own message. showDialogWithMessage stops a connected VPN acceleration before it shows its
 * message. Every dialog goes through showDialog, which keeps the newest dialog in the shared field
 * so dismissDialog can close it, and one instance is shared through getInstance.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;

import app.dialog.ConformDialog;
import app.download4.DownloadManager;
import app.plugin.callback.VpnManager;
import app.recommend.GooglePackageDownloader;
import app.recommend.RecommendAppManager;
import app.ui.widget.VipManager;
import app.util.AppContext;
import app.util.NetworkUtils;

import com.talrobex.gallara.R;

/**
 *  * GMS就绪&安装状态的判断
 *
 **/
public class AccelerateManager {

    /**
     * Holds the dialog from the latest showDialog call; a new call replaces it without dismissing
     * the old one, so dismissDialog only reaches the newest.
     */
    public ConformDialog dialog;

    /**
     * Order matters: the GMS check runs before the force-VPN lookup, so even a package that needs
     * no VPN gets GMS_NOT_READY while GMS is not ready, and that is the only branch that shows a
     * dialog. A package not flagged as force-VPN returns SUCCESS without the download, VIP or
     * login checks. A null or finishing activity gives INVALID_STATE.
     */
    public int canAccelerate(String pkg, ConformDialog.OkListener listener, Activity activity) {
        if (null == activity || activity.isFinishing()) {
            return ResultCode.INVALID_STATE;
        }
        if (!isGmsReady()) {
            GooglePackageDownloader.getInstance().updateWaitingState();
            showDialog(listener, activity, activity.getString(R.string.toast_not_open_game_accelerate_before_gms_ready), activity.getString(R.string.ok));
            return ResultCode.GMS_NOT_READY;
        }
        if (!RecommendAppManager.getInstance().isForceVpn(pkg)) {
            return ResultCode.SUCCESS;
        }
        if (DownloadManager.getInstance().isRunning()) {
            return ResultCode.DOWNLOADING;
        }
        // VIP states 0, 2 and 4 all map to INVALID_STATE; any other state goes on to the login
        // check.
        if (VipManager.getInstance().getState() == 0) {
            return ResultCode.INVALID_STATE;
        }
        if (VipManager.getInstance().getState() == 2) {
            return ResultCode.INVALID_STATE;
        }
        if (VipManager.getInstance().getState() == 4) {
            return ResultCode.INVALID_STATE;
        }
        if (!isGoogleLoggedIn()) {
            return ResultCode.LOGIN_REQUIRED;
        }
        return ResultCode.SUCCESS;
    }

    /**
     * Does nothing unless the VPN is connected, so the message only appears when there was
     * acceleration to stop.
     */
    public void showDialogWithMessage(ConformDialog.OkListener listener, Activity activity, String message) {
        if (null == activity || activity.isFinishing()) {
            return;
        }
        if (!VpnManager.getInstance().isConnected()) {
            return;
        }
        VpnManager.getInstance().stopAcceleration();
        showDialog(listener, activity, message, activity.getString(R.string.dialog_confor_ok));
    }

    /**
     * A null or finishing activity returns true, so the caller goes ahead without a dialog; false
     * means a message was shown.
     */
    public boolean checkDownloadFinished(ConformDialog.OkListener listener, Activity activity) {
        if (null == activity || activity.isFinishing()) {
            return true;
        }
        if (DownloadManager.getInstance().isRunning()) {
            showDialog(listener, activity, activity.getString(R.string.toast_accelerate_after_download_finish), activity.getString(R.string.dialog_confor_ok));
            return false;
        }
        // A GMS package download still under way also blocks, with its own message: isCompleted()
        // holds while the bundle is at status 1, which each progress report sets.
        if (GooglePackageDownloader.getInstance().isCompleted()) {
            showDialog(listener, activity, activity.getString(R.string.toast_accelerate_after_gms_download_finish), activity.getString(R.string.dialog_confor_ok));
            return false;
        }
        return true;
    }

    public boolean checkGoogleLogin(ConformDialog.OkListener listener, Activity activity) {
        if (null == activity || activity.isFinishing()) {
            return true;
        }
        if (!isGoogleLoggedIn()) {
            showDialog(listener, activity, activity.getString(R.string.toast_not_open_game_accelerate_login_google), activity.getString(R.string.dialog_confor_ok));
            return false;
        }
        return true;
    }

    public boolean isGmsReady() {
        return GooglePackageDownloader.getInstance().isReadyToInstall();
    }

    public boolean isGoogleLoggedIn() {
        // Counts as logged in when the VPN is connected or, failing that, when the network is
        // available.
        return VpnManager.getInstance().isConnected() || NetworkUtils.isAvailable(AppContext.getAppContext());
    }

    public void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    public void showDialog(ConformDialog.OkListener listener, Context context, String message, String buttonText) {
        dialog = new ConformDialog(context);
        dialog.setOkListener(listener);
        dialog.setOkText(buttonText);
        dialog.setStatus(message);
        dialog.show();
    }

    
    public volatile static AccelerateManager sInstance;

    public static AccelerateManager getInstance() {
        if (sInstance == null) {
            synchronized (AccelerateManager.class) {
                if (sInstance == null) {
                    sInstance = new AccelerateManager();
                }
            }
        }
        return sInstance;
    }

    public @interface ResultCode {
        int SUCCESS = 1;
        int GMS_NOT_READY = -1;
        int LOGIN_REQUIRED = -2;
        int INVALID_STATE = -3;
        int DOWNLOADING = -4;
    }
}
