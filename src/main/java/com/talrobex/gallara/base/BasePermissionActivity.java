/*
 * Storage-permission flow for subclass activities: checkAndRequestPermissions starts the request
 * through PermissionHelper and then checks the result. The helper's requesting flag is shared
 * state. The rationale dialog's dismiss listener reads it, and onRequestPermissionsResult clears
 * it, which tells a cancelled explanation apart from a system prompt that is still open.
 */
package com.talrobex.gallara.base;

import androidx.annotation.NonNull;

import app.dialog.PermissionRequestDialog;
import app.util2.PermissionHelper;

/**
 * Asks for the storage permissions. Whatever the user answers, the activity goes on through
 * onPermissionsDenied(); when all are granted already, through onPermissionsReady().
 */
public class BasePermissionActivity extends BaseAppCompatActivity {

    public final PermissionHelper permissionHelper = new PermissionHelper();

    public void checkAndRequestPermissions() {
        permissionHelper.requestPermissions(this, PermissionHelper.PERMISSIONS_STORAGE, PermissionHelper.REQUEST_CODE);
        // Checked only after the request call; when every storage permission is already held, the
        // flow ends here and no rationale listener is set.
        if (permissionHelper.isAllGranted(PermissionHelper.PERMISSIONS_STORAGE)) {
            onPermissionsReady();
            return;
        }
        PermissionRequestDialog rationale = PermissionHelper.getRationaleDialog(permissionHelper);
        if (rationale != null) {
            // Cancelling the explanation goes on as a refusal; confirming asks the system.
            rationale.setOnDismissListener(dialog -> {
                // While requesting is still set, the system prompt is open and
                // onRequestPermissionsResult carries the flow on instead, so the activity is not
                // moved on twice.
                if (!permissionHelper.requesting) {
                    onPermissionsDenied();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes reach only super; for this one the flag is cleared and the helper
        // records the answer before the activity moves on.
        if (requestCode == PermissionHelper.REQUEST_CODE) {
            permissionHelper.requesting = false;
            permissionHelper.onPermissionResult(this, permissions, grantResults);
            onPermissionsDenied();
        }
    }

    public void onPermissionsReady() {
        onPermissionsDenied();
    }

    public void onPermissionsDenied() {
    }
}
