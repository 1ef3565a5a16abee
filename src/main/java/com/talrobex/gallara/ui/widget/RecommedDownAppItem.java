/*
 * Shows one recommended-app row whose look depends on the bound model's state: installed,
 * installing, install failed, downloading with progress, or not yet downloaded with rating and
 * size. bindModel stores the model and resets shared views, then each branch sets its own
 * visibility, labels and action text. For downloads it picks a record, takes progress from
 * ItemActionHelper, fills zero values from the download service, writes them back into the record
 * and hands them to the ProgressBarLabel. Clicks on the action button go to the listener from
 * setOnActionClickListener.
 */
package com.talrobex.gallara.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.download4.DownloadManager;
import app.download4.DownloadRecord;
import app.util2.ImageLoadUtil;
import app.util2.ItemActionHelper;
import app.util2.StringUtils;
import app.util2.inject.ViewId;
import app.util2.inject.ViewInjector;

import com.talrobex.gallara.R;
import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;

import java.util.List;

public class RecommedDownAppItem extends ConstraintLayout {
    @ViewId(R.id.app_icon)
    public ImageView appIcon;
    @ViewId(R.id.app_name)
    public TextView appName;
    @ViewId(R.id.app_state)
    public TextView appState;
    @ViewId(R.id.five_start)
    public AppCompatRatingBar ratingBar;
    @ViewId(R.id.download_progress)
    public ProgressBarLabel downloadProgress;
    @ViewId(R.id.action_button)
    public TextView actionButton;
    @ViewId(R.id.root)
    public LinearLayout rootLayout;
    @ViewId(R.id.file_size)
    public TextView fileSizeView;
    @ViewId(R.id.taskName)
    public TextView taskNameView;

    /**
     * The last model passed to bindModel; null until the first non-null bind.
     */
    public NewAppAddItemModel model;

    public RecommedDownAppItem(@NonNull Context context) {
        super(context);
        initView(context, null);
    }

    public RecommedDownAppItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RecommedDownAppItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }


    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.app_add_download_list_item_layout, this);
        // Fills every @ViewId field from the inflated layout; the fields stay null until this
        // runs.
        ViewInjector.inject(this);
    }

    public void clearBackground() {
        rootLayout.setBackground(null);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void bindModel(NewAppAddItemModel model) {
        // A null model keeps the previous binding and views.
        if (model == null) {
            return;
        }
        this.model = model;

        ImageLoadUtil.loadBlurImage(appIcon, model.iconUrl, true);
        appName.setText(this.model.appName);
        // On every bind the action button is shown and the size hidden; the installing and
        // install-failed branches hide the button again, and only NORMAL shows the size.
        actionButton.setVisibility(View.VISIBLE);
        fileSizeView.setVisibility(View.GONE);

        String actionText = null;
        // Installed apps get the ready label and a start action, with rating and progress hidden.
        if (this.model.state == NewAppAddItemModel.State.INSTALLED) {
            appState.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            actionButton.setText(getContext().getString(R.string.label_start_app));
            appState.setText(getContext().getString(R.string.label_ready));
        } else if (this.model.state == NewAppAddItemModel.State.INSTALLING) {
            actionButton.setVisibility(View.GONE);
            appState.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            actionText = getContext().getString(R.string.label_install_app);
            appState.setText(actionText);
        } else if (this.model.state == NewAppAddItemModel.State.INSTALLED_FAILED) {
            appState.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            appState.setText(getContext().getString(R.string.label_installed_failed));
        } else {
            // Covers DOWNLOAD, NORMAL and any other state; a state that matches neither inner case
            // only hides appState.
            appState.setVisibility(View.GONE);
            if (this.model.state == NewAppAddItemModel.State.DOWNLOAD) {
                if (downloadProgress.getVisibility() != View.VISIBLE) {
                    downloadProgress.setVisibility(View.VISIBLE);
                }
                //下载进度
                List<DownloadRecord> downRecords = model.getRecords();
                // This default action applies when there are no records; the progress view then
                // stays visible but is not updated.
                actionText = getContext().getString(R.string.label_continue);
                if (downRecords != null && !downRecords.isEmpty()) {
                    // Uses the record found by ItemActionHelper, or else the last record in the
                    // list.
                    DownloadRecord activeRecord = ItemActionHelper.findRecord(this.model);
                    if (activeRecord == null) {
                        activeRecord = downRecords.get(downRecords.size() - 1);
                    }
                    Pair<Long, Long> progressPair = ItemActionHelper.getProgressPair(activeRecord);

                    long soFar = progressPair.first;
                    // A zero from the pair is read again from the download service by task id and
                    // stored in the record, so later binds see that value; the total below is
                    // handled the same way.
                    if (progressPair.first == 0) {
                        soFar = DownloadManager.getInstance().getService().getSoFar(activeRecord.taskId);
                        activeRecord.soFar = soFar;
                    }
                    long total = progressPair.second;
                    if (progressPair.second == 0) {
                        total = DownloadManager.getInstance().getService().getTotal(activeRecord.taskId);
                        activeRecord.total = total;
                    }

                    progressPair = new Pair<>(soFar, total);
                    // Example: 3145728 of 12582912 bytes puts the bar at 25 and the label shows
                    // both sizes.
                    downloadProgress.updateProgress(progressPair.first, progressPair.second);
                    // While downloading, the task line names the resource and the action becomes
                    // stop; otherwise it shows a failure message if the model's download failed,
                    // or else nothing, and the action is continue.
                    if (ItemActionHelper.isDownloading(activeRecord.getStatus())) {
                        if (!TextUtils.isEmpty(activeRecord.taskName)) {
                            taskNameView.setText(getContext().getString(R.string.label_download_resource, activeRecord.taskName));
                        } else {
                            taskNameView.setText("");
                        }
                        actionText = getContext().getString(R.string.label_stop);
                    } else {
                        if (ItemActionHelper.isDownloadFailed(model)) {
                            taskNameView.setText(getContext().getString(R.string.message_download_faliured));
                        } else {
                            taskNameView.setText("");
                        }
                        actionText = getContext().getString(R.string.label_continue);
                    }
                }
                actionButton.setText(actionText);
                if (ratingBar.getVisibility() != View.GONE) {
                    ratingBar.setVisibility(View.GONE);
                }
            } else if (this.model.state == NewAppAddItemModel.State.NORMAL) {
                downloadProgress.setVisibility(View.GONE);
                ratingBar.setVisibility(View.VISIBLE);
                fileSizeView.setVisibility(View.VISIBLE);
                float rating = (float) model.fiveStart;
                ratingBar.setRating(rating);
                // totalSize is multiplied by 1024 twice before formatting: 5 becomes 5242880.
                fileSizeView.setText(StringUtils.formatFileSize(model.totalSize * 1024L * 1024L));
                actionButton.setText(getContext().getString(R.string.label_start_download_app));
            }
        }
    }

    public void setAppName(String name) {
        appName.setText(name);
    }

    public void setOnActionClickListener(OnClickListener clickListener) {
        actionButton.setOnClickListener(clickListener);
    }
}
