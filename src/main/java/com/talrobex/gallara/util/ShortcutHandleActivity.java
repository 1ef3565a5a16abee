/*
 * Handles a home-screen shortcut for an app run inside the virtual engine. It rebuilds the target
 * intent from extras, checks that the app is installed for the requested user and that the account
 * is VIP, then hands the intent to MainActivity, asks for a 32-bit add-on install, or launches the
 * app directly. Every path except the one that shows the install dialog finishes this activity,
 * and onStop finishes it too. Launch outcomes go to StatisticsReporter, with the user number sent
 * one higher than the internal id.
 */
package com.talrobex.gallara.util;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.util.AppContext;
import app.account.AccountRequests;
import app.account.PayManager;
import app.zenberia.AppSettings;
import app.plugin.launch.VirtualAppManager;
import app.dialog.Install32BitDialog;
import app.util2.ToastUtils;
import app.report2.StatisticsReporter;
import app.virtual.engine.model.abi.AbiUtils;
import app.virtual.engine.model.launch.AppLauncher;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.gallara.MainActivity;
import com.talrobex.gallara.R;
import com.talrobex.gallara.base.BasePermissionActivity;
import com.talrobex.gallara.ui.activity.VipPurchaseActivity;

import java.net.URISyntaxException;

public class ShortcutHandleActivity extends BasePermissionActivity {

    /**
     * Held so onStop can dismiss it and showInstallDialog can reuse it; the listeners read this
     * field, not a captured copy.
     */
    public Install32BitDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountRequests.refreshUserInfo(null);
        // Handling continues in onPermissionsDenied below rather than here.
        checkAndRequestPermissions();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing first keeps the dialog from outliving the activity window, and finishing ends
        // the shortcut flow once the screen is left.
        dismissInstallDialog();
        finish();
    }

    @Override
    public void onPermissionsDenied() {
        handleShortcutIntent();
    }

    private void dismissInstallDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void handleShortcutIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A missing user id falls back to 0.
        int userId = intent.getIntExtra("_VA_|_user_id_", 0);
        String splashUri = intent.getStringExtra("_VA_|_splash_");
        String uri = intent.getStringExtra("_VA_|_uri_");
        if (splashUri != null) {
            try {
                Intent.parseUri(splashUri, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        Intent launchIntent = null;
        if (uri != null) {
            try {
                launchIntent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        if (launchIntent != null) {
            ComponentName component = launchIntent.getComponent();
            // A launch intent is kept only when its explicit component and its package agree; one
            // with a component but no package fails the equals test and is dropped, while one with
            // no component passes.
            if (component != null && !component.getPackageName().equals(launchIntent.getPackage())) {
                launchIntent = null;
            }
        }
        if (launchIntent == null) {
            finish();
        } else {
            // Clears every URI-permission grant flag so the rebuilt intent carries no read, write,
            // persistable or prefix grant taken from the shortcut data.
            launchIntent.setFlags(launchIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // User ids are reported one-based: user 0 is sent as "1".
            StatisticsReporter.getInstance().sendStatisticWithArray("launch", "launch_shortcut",
                    new String[]{launchIntent.getPackage(), String.valueOf(userId + 1)}, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // With no selector, the intent's own action, component and package decide the
                // target.
                launchIntent.setSelector(null);
            }
            // check if the app u want to launch is already installed
            boolean isInstall = false;
            int[] datas = VirtualCore.get().getInstalledUsers(launchIntent.getPackage());
            // isInstall is true only when the requested user id is among the users that have the
            // package; for example users {0, 2} with userId 1 gives false, and an empty array
            // leaves it false.
            if (datas.length > 0) {
                for (int installedUserId : datas) {
                    if (userId == installedUserId) {
                        isInstall = true;
                        break;
                    }
                }
            }
            // Both checks must pass to go further; otherwise the main screen opens instead.
            if (isInstall && PayManager.getInstance().isVip()) {
                // When an update is needed or isSupported is true, the launch is left to
                // MainActivity; only the remaining case launches from here.
                if (VirtualAppManager.getInstance().checkNeedsUpdate(launchIntent.getPackage(), userId) ||
                        VirtualAppManager.getInstance().isSupported(launchIntent.getPackage(), userId)) {
                    openMainWithIntent(launchIntent, userId);
                } else {
                    if (VirtualAppManager.getInstance().needs32BitAddonInstall(launchIntent.getPackage())) {
                        // need to install the 32-bit package
                        String desc = "";
                        try {
                            PackageManager pm = getPackageManager();
                            // The label comes from the device's own package manager; if the
                            // package isn't installed there, or the label isn't a String, the
                            // exception is caught and the description stays empty.
                            ApplicationInfo info = pm.getApplicationInfo(launchIntent.getPackage(), 0);
                            if (info != null) {
                                desc = (String) info.loadLabel(getPackageManager());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showInstallDialog(desc, launchIntent.getPackage());
                        // Returning without finish keeps the activity behind the dialog; the
                        // dialog's listeners finish it.
                        return;
                    }
                    try {
                        String packageName = launchIntent.getPackage();
                        // The last argument is false only for packages listed in
                        // VirtualAppManager.restrictedPackages.
                        boolean success = AppLauncher.getInstance().launch(userId, packageName, !VirtualAppManager.restrictedPackages.contains(packageName));
                        StatisticsReporter.getInstance().sendStatistic("launch", "launch", false);
                        // Exactly one ABI event is sent per launch attempt: the 32-bit add-on one,
                        // else 64-bit or 32-bit as AbiUtils.is64Bit decides.
                        if (VirtualCore.get().needs32BitAddon(packageName)) {
                            StatisticsReporter.getInstance().sendStatisticWithArray("launch", "launch_32bit_plugin", new String[]{launchIntent.getPackage(), String.valueOf(userId + 1)}, false);
                        } else {
                            if (AbiUtils.is64Bit()) {
                                StatisticsReporter.getInstance().sendStatisticWithArray("launch", "launch_64bit", new String[]{launchIntent.getPackage(), String.valueOf(userId + 1)}, false);
                            } else {
                                StatisticsReporter.getInstance().sendStatisticWithArray("launch", "launch_32bit", new String[]{launchIntent.getPackage(), String.valueOf(userId + 1)}, false);
                            }
                        }
                        if (!success) {
                            StatisticsReporter.getInstance().sendStatisticWithArray("launch", "launch_failure", new String[]{launchIntent.getPackage(), String.valueOf(userId + 1)}, false);
                            openMainActivity();
                            finish();
                            return;
                        } else {
                            StatisticsReporter.getInstance().sendStatisticWithArray("launch", "launch_success", new String[]{launchIntent.getPackage(), String.valueOf(userId + 1)}, false);
                        }
                    } catch (Throwable e) {
                        // A thrown launch is handled as a failed one.
                        e.printStackTrace();
                        openMainActivity();
                        finish();
                        return;
                    }
                    // Reached only after a successful launch.
                    AppSettings.incrementEnterAppCount();
                }
                // Reached after openMainWithIntent or a successful launch; the dialog path
                // returned earlier.
                finish();
            } else {
                openMainActivity();
                finish();
            }
        }
    }

    private void openMainActivity() {
        // When expired, startActivities stacks MainActivity and then the purchase screen, so the
        // purchase screen shows first and Back returns to the main screen.
        if (PayManager.getInstance().isExpiredState()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //open the vip purchase activity
            startActivities(new Intent[]{intent, VipPurchaseActivity.createIntent()});
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void openMainWithIntent(Intent launchIntent, int userId) {
        Intent intent = new Intent(ShortcutHandleActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // MainActivity gets the marker flag, the launch intent under EXTRA_INTENT and the user id
        // under EXTRA_CC, so it must read the id from that key.
        intent.putExtra("from_shortcut", true);
        intent.putExtra(Intent.EXTRA_INTENT, launchIntent);
        intent.putExtra(Intent.EXTRA_CC, userId);
        startActivity(intent);
    }

    private void showInstallDialog(String desc, String packageName) {
        // Built once per instance and reused; dismissInstallDialog nulls it, so a later call builds
        // a new one.
        if (dialog == null) {
            dialog = new Install32BitDialog(this);
            dialog.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both listeners re-check the field because dismissInstallDialog sets it to
                    // null.
                    if (dialog != null && dialog.isShowing()) {
                        StatisticsReporter.getInstance().sendStatisticWithExtra("32bit_plugin",
                                "main_32plugin_install_dialog_close",
                                dialog.getAppName(), false);
                        dialog.dismiss();
                    }
                    finish();
                }
            });
            dialog.setInstallListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        StatisticsReporter.getInstance().sendStatisticWithExtra("32bit_plugin",
                                "main_32plugin_install_dialog_click_install",
                                dialog.getAppName(), false);
                        dialog.dismiss();
                    }
                    // The message text is read through the application context rather than this
                    // finishing activity.
                    showLoadingToast();
                    finish();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The parameter named dialog shadows the field. A dismissal not made by the
                    // two buttons also ends the activity; after a button, isFinishing is already
                    // true and finish isn't repeated.
                    if (!isFinishing()) {
                        finish();
                    }
                }
            });
        }
        dialog.setAppName(packageName);
        dialog.setDescription(desc);
        // Name and text are set even when finishing, but show is skipped so no window is added to
        // a finishing activity.
        if (isFinishing()) {
            return;
        }

        StatisticsReporter.getInstance().sendStatisticWithExtra("32bit_plugin",
                "main_32plugin_install_dialog_show",
                packageName, false);
        dialog.show();
    }

    private void showLoadingToast() {
        ToastUtils.showToast(AppContext.getContext().getResources().getString(R.string.load_32_plug));
    }
}
