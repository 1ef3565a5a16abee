/*
 * Loading screen for starting a cloned app. start packs the user id and package name into the
 * intent. onCreate reads them back, shows the clone's label and icon, and hands the launch to
 * VirtualAppManager with a callback. Both callback outcomes switch to the UI thread before
 * closing, and the failure path reuses the label returned by showApp for its toast.
 */
package com.talrobex.gallara.va;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.plugin.launch.VirtualAppManager;
import app.util.AppContext;
import app.util2.inject.ViewId;
import app.virtual.model.pm.VirtualPackageManager;

import com.talrobex.gallara.R;
import com.talrobex.gallara.base.BaseAppCompatActivity;

/**
 * The screen shown while a cloned app starts: it launches the package for the user through
 * VirtualAppManager.launchApp and closes once the launch succeeded or failed.
 */
public class VappLoadingActivity extends BaseAppCompatActivity {
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_PACKAGE = "package_name";

    @ViewId(R.id.vapp_icon)
    public ImageView iconView;

    @ViewId(R.id.vapp_loading_text)
    public TextView loadingText;

    /** Opens the loading screen for the package's clone of userId, as a new task. */
    public static void start(int userId, String packageName) {
        // The application context lets the screen be opened from anywhere; starting an activity
        // from outside an activity requires FLAG_ACTIVITY_NEW_TASK.
        Context ctx = AppContext.getContext();
        Intent intent = new Intent(ctx, VappLoadingActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_PACKAGE, packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Another name for start, with the same effect.
     */
    public static void launch(int userId, String packageName) {
        start(userId, packageName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vapp_loading);
        // Without the extra, the user id is 0.
        int userId = getIntent().getIntExtra(EXTRA_USER_ID, 0);
        final String packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
        if (TextUtils.isEmpty(packageName)) {
            finish();
            return;
        }
        // The label is read before launchApp so that the failure toast can name the app.
        final String label = showApp(packageName, userId);
        VirtualAppManager.getInstance().launchApp(packageName, userId, new VirtualAppManager.InstallCallback() {
            @Override
            public void onSuccess() {
                // The callback may run off the UI thread, so finish is posted through
                // runOnUiThread.
                runOnUiThread(() -> finish());
            }

            @Override
            public void onFailure() {
                runOnUiThread(() -> {
                    Toast.makeText(getApplicationContext(), getString(R.string.vapp_launch_failed, label), Toast.LENGTH_SHORT).show();
                    finish();
                });
            }
        });
    }

    /** Shows the clone's icon and name; returns the name. */
    private String showApp(String packageName, int userId) {
        // The package name is the fallback whenever the clone's info or label can't be read, so
        // the loading text always names something.
        String label = packageName;
        PackageManager pm = getPackageManager();
        // The info comes from the virtual package manager for that user, but the label and icon
        // are loaded with the device PackageManager from the returned ApplicationInfo.
        PackageInfo info = VirtualPackageManager.getInstance().getPackageInfo(packageName, 0, userId);
        if (info != null && info.applicationInfo != null) {
            try {
                CharSequence l = info.applicationInfo.loadLabel(pm);
                if (!TextUtils.isEmpty(l)) {
                    label = l.toString();
                }
                // If either load throws, the label keeps whatever value it has so far and the icon
                // stays as the layout set it.
                iconView.setImageDrawable(info.applicationInfo.loadIcon(pm));
            } catch (RuntimeException ignored) {
            }
        }
        loadingText.setText(getString(R.string.vapp_loading, label));
        return label;
    }
}
