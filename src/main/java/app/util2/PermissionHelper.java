/*
 * Runs a runtime-permission request and first shows a PermissionRequestDialog when
 * PermissionUtils.shouldRequestDirectly returns false. requestPermissions rebuilds
 * permissionResults and fills it through isAllGranted. The dialog's confirm button then reads that
 * map to choose between opening app settings and requesting, and onPermissionResult overwrites the
 * map with the system's answers. requesting is true while a dialog or request is in progress, and
 * each path that starts one also sets the AppSettings cached flag.
 */
package app.util2;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.dialog.PermissionRequestDialog;
import app.zenberia.AppSettings;
import app.util.AppContext;
import app.permission.PermissionChecker;
import app.permission.PermissionUtils;

import com.talrobex.gallara.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限请求辅助类，负责说明对话框的显示与权限请求
 */

public class PermissionHelper {

    public static final int REQUEST_CODE = 10001;

    public static final String[] PERMISSIONS_STORAGE = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Maps each permission to PERMISSION_GRANTED, PERMISSION_DENIED or
     * PermissionUtils.DENIED_FOREVER. It is null until requestPermissions first runs, and both
     * isAllGranted and onPermissionResult write into it, so neither may be called before then.
     */
    public Map<String, Integer> permissionResults;

    public boolean requestSent;
    public boolean requesting;

    public PermissionRequestDialog rationaleDialog;

    private void requestPermissionsNow(Activity activity, String[] permissions, int requestCode) {
        requesting = true;
        AppSettings.setCachedFlag(true);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    // 请求权限，必要时先显示说明对话框
    public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // A call made while the dialog is on screen is ignored, and the earlier map and request
        // stay as they were.
        if (rationaleDialog != null && rationaleDialog.isShowing()) {
            return;
        }
        permissionResults = new HashMap<>(permissions.length);
        // Below Android M, permissions are granted at install time, so nothing is requested;
        // nothing is requested either when every permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isAllGranted(permissions)) {
            if (PermissionUtils.shouldRequestDirectly(permissions)) {
                requestPermissionsNow(activity, permissions, requestCode);
            } else {
                showRationale(activity, permissions, requestCode);
            }
        }
    }

    public void showRationale(Activity activity, String[] permissions, int requestCode) {
        // The dialog and its listeners are built only once and capture this call's activity,
        // permissions and requestCode. Later calls reuse them until dismissRationale clears the
        // dialog.
        if (rationaleDialog == null) {
            rationaleDialog = new PermissionRequestDialog(activity);
            rationaleDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rationaleDialog.isShowing()) {
                        rationaleDialog.dismiss();
                    }
                    requesting = false;
                    // 有些权限已无法再弹出系统请求框，则打开设置页引导用户
                    if (PermissionUtils.hasDeniedForever(permissionResults)) {
                        PermissionChecker.openAppSettings(activity);
                    } else {
                        PermissionUtils.recordRequest();
                        requestPermissionsNow(activity, permissions, requestCode);
                    }
                }
            });
            rationaleDialog.setCancelText(AppContext.getContext().getString(R.string.dialog_cancel));
            rationaleDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rationaleDialog.dismiss();
                    requesting = false;
                }
            });
        }
        rationaleDialog.setDescription(AppContext.getContext().getString(R.string.permission_request_info_desc));
        if (rationaleDialog != null && !rationaleDialog.isShowing()) {
            rationaleDialog.show();
            requesting = true;
            AppSettings.setCachedFlag(true);
        }
    }

    public void dismissRationale() {
        if (rationaleDialog != null && rationaleDialog.isShowing()) {
            rationaleDialog.dismiss();
            // Clearing the reference makes the next showRationale build a fresh dialog with new
            // listeners; this happens only while the dialog is showing.
            rationaleDialog = null;
            requesting = false;
        }
    }

    public boolean isAllGranted(String[] permissions) {
        boolean allGranted = true;
        for (String permission : permissions) {
            // Every permission is written into permissionResults, even after one is denied, so the
            // map is complete when the confirm listener reads it.
            int result = PermissionChecker.isGranted(permission) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            permissionResults.put(permission, result);
            allGranted &= (result == PackageManager.PERMISSION_GRANTED);
        }
        return allGranted;
    }

    public boolean onPermissionResult(Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; ++i) {
            // grantResults[i] pairs with permissions[i]. A denial where the rationale can still be
            // shown counts as PERMISSION_DENIED, and one where it cannot is recorded as
            // DENIED_FOREVER, which later sends the confirm button to app settings.
            String permission = permissions[i];
            // -2 表示被拒绝且不再询问
            int result = grantResults[i] == PackageManager.PERMISSION_GRANTED ? PackageManager.PERMISSION_GRANTED : (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) ? PackageManager.PERMISSION_DENIED : PermissionUtils.DENIED_FOREVER);
            permissionResults.put(permission, result);
            allGranted &= (result == PackageManager.PERMISSION_GRANTED);
        }
        return allGranted;
    }

    /**
     * Static accessors that let other code start the system request directly and reach the dialog.
     */
    public static void requestFromDialog(PermissionHelper permissionHelper, Activity activity, String[] permissions, int requestCode) {
        permissionHelper.requestPermissionsNow(activity, permissions, requestCode);
    }

    public static PermissionRequestDialog getRationaleDialog(PermissionHelper permissionHelper) {
        return permissionHelper.rationaleDialog;
    }
}
