/*
 * Shows a vertical list of app items that the user can add, download, pause, resume, install into
 * the virtual environment and start, with an empty-state tip when the list is empty. The activity
 * is the view side of AddAppPresenter. onCreate attaches it, then either asks the presenter to
 * load the items or restores the items saved by onSaveInstanceState, and the presenter later
 * pushes single-item changes back through updateModel. Row buttons reach onAction, which
 * dispatches by action code to launching, permission-gated adding, cancelling or installing, then
 * reports a click statistic. Leaving through the back or enclose views, or by back press, starts
 * MainActivity first when it is not already running.
 */
package com.talrobex.gallara.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.zenberia.add.AddAppPresenter;
import app.zenberia.add.contract.AddAppContract;
import app.download4.DownloadManager;
import app.download4.DownloadRecord;
import app.zenberia.AppPackageManager;
import app.permission.PermissionUtils;
import app.plugin.launch.VirtualAppManager;
import app.menu.adapter.AppRecommendAdapter;
import app.dialog.CommonDialog;
import app.dialog.CommonSelectDialog;
import app.dialog.ConformDialog;
import app.lifecycle.ActivityStack;
import app.ui.widget.SpacingDecoration;
import app.ui.widget.VipManager;
import app.log.Logger;
import app.util2.AccelerateManager;
import app.util2.Callback;
import app.util2.ItemActionHelper;
import app.util2.PermissionHelper;
import app.util2.StringUtils;
import app.util2.inject.ViewId;
import app.report2.StatisticsReporter;

import com.elrozo.virtual.client.core.VirtualCore;
import com.talrobex.gallara.MainActivity;
import com.talrobex.gallara.R;
import com.talrobex.gallara.base.BaseAppCompatActivity;
import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;
import com.talrobex.gallara.va.VappLoadingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择页面
 */
public class AddAppListActivity extends BaseAppCompatActivity implements
        View.OnClickListener,
        AppRecommendAdapter.OnActionClickListener<NewAppAddItemModel>, AddAppContract.View, ConformDialog.OkListener {

    @ViewId(R.id.nav_back)
    public TextView navBackView;

    @ViewId(R.id.enclose)
    public TextView encloseView;

    @ViewId(R.id.app_list)
    public RecyclerView appListView;

    @ViewId(R.id.tv_tips_empty)
    public TextView emptyTipsView;

    /**
     * Row adapter, created in onCreate after the views are bound; its action listener is this
     * activity, so every row button ends up in onAction.
     */
    public AppRecommendAdapter adapter;

    /**
     * Owns the list models; it is attached and created in onCreate before any load or restore call
     * uses it, and onDestroy forwards to it.
     */
    public AddAppPresenter presenter;

    /**
     * Requests storage permission for adding apps and shows a rationale when the result is not
     * accepted; onDestroy dismisses that rationale.
     */
    public PermissionHelper permissionHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug((savedInstanceState == null) + "");
        setContentView(R.layout.add_app_list_download_layout);
        overridePendingTransition(R.anim.bottom_in, R.anim.no_anim);
        // The presenter must be attached and created here, before loadApps or setModels below call
        // it.
        presenter = new AddAppPresenter();
        presenter.attachView(this);
        presenter.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper();
        navBackView.setOnClickListener(this);
        encloseView.setOnClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        appListView.setLayoutManager(manager);
        appListView.addItemDecoration(new SpacingDecoration(this, 15));
        adapter = new AppRecommendAdapter();
        appListView.setAdapter(adapter);
        adapter.setOnActionListener(this);

        // A null bundle means a fresh start, so the items are loaded through the presenter;
        // otherwise the list saved by onSaveInstanceState is restored without loading again.
        if (savedInstanceState == null) {
            presenter.loadApps(new Callback<List<NewAppAddItemModel>>() {
                @Override
                public void call(List<NewAppAddItemModel> models) {
                    // The empty tip follows the result size: zero models shows the tip and hands
                    // the adapter an empty list, one or more hides it.
                    if (models.size() > 0) {
                        emptyTipsView.setVisibility(View.GONE);
                    } else {
                        emptyTipsView.setVisibility(View.VISIBLE);
                    }
                    adapter.update(models);
                }
            });
        } else {
            ArrayList<NewAppAddItemModel> apps = savedInstanceState.getParcelableArrayList("apps");
            if (apps != null) {
                // Restored models go back to the presenter so that getModels and later updates
                // work on the same list the adapter shows.
                presenter.setModels(apps);
            } else {
                // an empty list is not saved, so nothing to restore
                apps = new ArrayList<>();
            }
            if (apps.size() > 0) {
                emptyTipsView.setVisibility(View.GONE);
            } else {
                emptyTipsView.setVisibility(View.VISIBLE);
            }
            adapter.update(apps);
        }
        StatisticsReporter.getInstance().sendStatistic("add_app", "add_applist_show", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StatisticsReporter.getInstance().sendStatistic("add_app", "add_applist_fold", false);
        presenter.onDestroy();
        // Closes any rationale dialog still open so it does not outlive the activity.
        permissionHelper.dismissRationale();
        // loadingDialog is created lazily, only when adding without a network, so it can still be
        // null here.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper.REQUEST_CODE is the code used by addAppWithPermission. Results for other
        // codes are ignored here.
        if (requestCode == PermissionHelper.REQUEST_CODE) {
            // When permissionHelper reports the result as not accepted, the rationale is shown
            // again for the same permissions and request code.
            if (!permissionHelper.onPermissionResult(this, permissions, grantResults)) {
                permissionHelper.showRationale(this, permissions, requestCode);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug("onSaveInstanceState:1");
        // Only a non-empty list is saved; onCreate treats a missing "apps" entry as an empty list
        // and shows the empty tip.
        ArrayList<NewAppAddItemModel> apps = presenter.getModels();
        if (!apps.isEmpty()) {
            outState.putParcelableArrayList("apps", apps);
        }
    }

    @Override
    public void showRequiredSpace(long requiredSpace) {
        // requiredSpace is inserted as plain decimal text into the label string, e.g. 1024 becomes
        // "1024".
        ItemActionHelper.createMessageDialog(this, getString(R.string.label_memory_not_enough, String.valueOf(requiredSpace))).show();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit plays bottom_out, the counterpart of the bottom_in
        // used in onCreate.
        overridePendingTransition(R.anim.no_anim, R.anim.bottom_out);
    }

    @Override
    public void onClick(View v) {
        // Both views act alike: if MainActivity is not on the activity stack it is started first,
        // so finishing this screen returns to it.
        if (v == navBackView || v == encloseView) {
            if (!ActivityStack.isActivityRunning(MainActivity.class.getName())) {
                startActivity(MainActivity.createIntent(this));
            }
            finish();
        }
    }

    @Override
    public void onAction(int position, NewAppAddItemModel model, int action) {
        // ACTION_INSTALL installs the downloaded file. Any branch that returns early skips
        // reportAddAction.
        switch (action) {
            case ACTION_START:
                // Nothing launches when the package is not installed in VirtualCore, but the break
                // still reaches reportAddAction.
                if (VirtualCore.get().isAppInstalled(model.packageName)) {
                    // canAccelerate returns a code: any negative code stops the direct launch, and
                    // zero or above launches through VappLoadingActivity at once.
                    int code = AccelerateManager.getInstance().canAccelerate(model.packageName, this, AddAppListActivity.this);
                    if (code < 0) {
                        // -1 returns silently, -2 shows the accelerate dialog, and any other
                        // negative code branches on the VipManager state.
                        if (code == -1) {
                            return;
                        }
                        if (code == -2) {
                            AccelerateManager.getInstance().showDialog(AddAppListActivity.this, this, getString(R.string.toast_not_open_game_accelerate_start_lol), getString(R.string.ok));
                            return;
                        } else {
                            // State 0 shows a login prompt; states 2 and 4 show a dialog whose
                            // confirm button opens VIP purchase and whose cancel button launches
                            // the app anyway; any other state shows nothing.
                            if (VipManager.getInstance().getState() == 0) {
                                AccelerateManager.getInstance().showDialog(AddAppListActivity.this, this, "请先登录，开启游戏加速", "确定");
                            } else if (VipManager.getInstance().getState() == 2) {
                                CommonDialog dialog = new CommonDialog(this);
                                dialog.setTitle("提示");
                                dialog.setDescription("您的免费加速时长已结束，可能无法运行游戏，是否继续启动");
                                dialog.setConfirmButton("购买VIP", (dialogInterface, which) -> {
                                    startActivity(VipPurchaseActivity.createIntent());
                                    dialogInterface.dismiss();
                                });
                                dialog.setCancelButton("继续启动", (dialogInterface, which) -> {
                                    VappLoadingActivity.launch(0, model.packageName);
                                    dialogInterface.dismiss();
                                });
                                dialog.show();
                            } else if (VipManager.getInstance().getState() == 4) {
                                CommonDialog dialog = new CommonDialog(this);
                                dialog.setTitle("提示");
                                dialog.setDescription("您的VIP加速特权已到期，可能无法运行游戏，是否继续启动");
                                dialog.setConfirmButton("购买VIP", (dialogInterface, which) -> {
                                    startActivity(VipPurchaseActivity.createIntent());
                                    dialogInterface.dismiss();
                                });
                                dialog.setCancelButton("继续启动", (dialogInterface, which) -> {
                                    VappLoadingActivity.launch(0, model.packageName);
                                    dialogInterface.dismiss();
                                });
                                dialog.show();
                            }
                        }
                        // This return skips reportAddAction, so a start click that ends in
                        // accelerate handling sends no click statistic.
                        return;
                    } else {
                        VappLoadingActivity.launch(0, model.packageName);
                    }
                }
                break;
            case ACTION_ADD:
            case ACTION_RESUME:
                // Items with oobDownloadUrls need a network: without one only a loading dialog is
                // shown and nothing is added; items without those URLs go straight to the
                // permission check.
                if (model.oobDownloadUrls != null && !model.oobDownloadUrls.isEmpty()) {
                    if (ItemActionHelper.isNetworkReady(this)) {
                        addAppWithPermission(model);
                    } else {
                        showLoadingDialog();
                    }
                } else {
                    addAppWithPermission(model);
                }
                break;

            case ACTION_PAUSE:
                // Pausing cancels the presenter's download for this model.
                presenter.cancelDownload(model);
                break;

            case ACTION_INSTALL:
                downloadAndInstall(model);
                break;

            default:
                break;
        }
        // Reached by every action whose branch did not return early, including unknown action
        // codes.
        reportAddAction(action);
    }

    /**
     * Maps an action code to the extra sent with the add_applist_click event; codes not listed
     * send nothing.
     */
    private void reportAddAction(int action) {
        switch (action) {
            // ACTION_INSTALL sends no click statistic.
            case ACTION_ADD://添加
                StatisticsReporter.getInstance().sendStatisticWithExtra("add_app", "add_applist_click", "add", false);
                break;
            case ACTION_START://启动
                StatisticsReporter.getInstance().sendStatisticWithExtra("add_app", "add_applist_click", "start", false);
                break;
            case ACTION_PAUSE://暂停
                StatisticsReporter.getInstance().sendStatisticWithExtra("add_app", "add_applist_click", "pause", false);
                break;
            case ACTION_RESUME://继续
                StatisticsReporter.getInstance().sendStatisticWithExtra("add_app", "add_applist_click", "resume", false);
                break;
        }
    }

    @Override
    public void updateModel(NewAppAddItemModel model) {
        // Refreshes one row; the presenter calls it through the contract and downloadAndInstall
        // calls it on each state change.
        adapter.updateItem(model);
    }

    @Override
    public void confirmAction(final Callback<Void> listener) {
        // The listener is called with null only from the confirm button, after the dialog is
        // dismissed; closing the dialog any other way never calls it.
        final CommonSelectDialog dialog = ItemActionHelper.createConfirmDialog(this);
        dialog.setConfirmButton(getString(R.string.label_download_confirm), v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.call(null);
            }
        });
        dialog.show();
    }

    private void downloadAndInstall(final NewAppAddItemModel model) {
        // The record is found by package name and the URL-encoded download URL; when none exists
        // the model state is left as it was and nothing is installed.
        DownloadRecord record = DownloadManager.getInstance().getRecord(model.packageName, StringUtils.urlEncode(model.downloadUrl));
        if (record == null) {
            return;
        }
        // The row switches to INSTALLING before the install starts; the callbacks then move it to
        // INSTALLED or INSTALLED_FAILED.
        model.state = NewAppAddItemModel.State.INSTALLING;
        updateModel(model);

        VirtualAppManager.getInstance().installApp(record.targetFilePath, true, new VirtualAppManager.InstallCallback() {

            @Override
            public void onSuccess() {
                model.state = NewAppAddItemModel.State.INSTALLED;
                updateModel(model);
                // Only a successful install registers the model with AppPackageManager.
                AppPackageManager.getInstance().addNewApp(model);
            }

            @Override
            public void onFailure() {
                model.state = NewAppAddItemModel.State.INSTALLED_FAILED;
                updateModel(model);
                Logger.error("DownloadMgr", "安装" + model.packageName + "失败");
            }
        });
    }

    private void addAppWithPermission(NewAppAddItemModel model) {
        // With storage permission the presenter adds the app at once; otherwise only a permission
        // request is made, and onRequestPermissionsResult handles nothing beyond the rationale.
        if (PermissionUtils.hasPermissions(PermissionHelper.PERMISSIONS_STORAGE)) {
            presenter.addApp(model, this);
        } else {
            permissionHelper.requestPermissions(this, PermissionHelper.PERMISSIONS_STORAGE, PermissionHelper.REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to ItemActionHelper, which decides by requestCode and resultCode.
        ItemActionHelper.handleActivityResult(this, requestCode, resultCode);
    }

    @Override
    public Context getContext() {
        // Satisfies the contract's context lookup with this activity.
        return this;
    }

    public CommonDialog loadingDialog;

    /**
     * One dialog instance is created on first use and shown again on later calls.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = ItemActionHelper.createLoadingDialog(this);
        }
        loadingDialog.show();
    }

    @Override
    public void onOk() {
        // Called by ConformDialog's OK button; it closes the dialog that AccelerateManager showed.
        AccelerateManager.getInstance().dismissDialog();
    }

    @Override
    public void onBackPressed() {
        // Without MainActivity running, back press starts it and finishes this screen; otherwise
        // the default back handling applies.
        if (!ActivityStack.isActivityRunning(MainActivity.class.getName())) {
            startActivity(MainActivity.createIntent(this));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Starts this activity from any context; no extras are passed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AddAppListActivity.class);
        context.startActivity(intent);
    }
}
