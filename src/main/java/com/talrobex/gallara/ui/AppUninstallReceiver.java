/*
 * Turns package broadcast intents into a bare package name and hands it to the package manager
 * singleton.
 */
package com.talrobex.gallara.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.zenberia.AppPackageManager;

/**
 * Device package broadcasts, registered by VirtualAppManager in the main process: an added
 * package goes to AppPackageManager.onPackageAdded, a removed one (not one being replaced by an update)
 * to AppPackageManager.onPackageRemoved.
 */
public class AppUninstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        // The data URI looks like package:com.example.app, and its scheme-specific part is
        // com.example.app; an intent without data stops at the empty check.
        String pkg = data == null ? null : data.getSchemeSpecificPart();
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            AppPackageManager.getInstance().onPackageAdded(pkg);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // Only reached when the package is not being replaced: an update sends REMOVED with
            // EXTRA_REPLACING true, and skipping that keeps an upgrade from looking like an
            // uninstall.
            AppPackageManager.getInstance().onPackageRemoved(pkg);
        }
    }
}
