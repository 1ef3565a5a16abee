/*
 * Shows the install or download state of a NewAppAddItemModel as either a circular progress bar
 * with a percentage or a status icon. refreshState is the entry point: it branches on the model's
 * state and, for downloads, on the status of one DownloadRecord, then toggles the visibility of
 * the bar, the icon and the label itself. Progress comes from ItemActionHelper.getProgress as a
 * pair of current and total lengths, which calculateAngle and formatPercent turn into a sweep
 * angle and a text label.
 */
package com.talrobex.gallara.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download4.DownloadRecord;
import app.util2.ItemActionHelper;
import app.util2.inject.ViewId;
import app.util2.inject.ViewInjector;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.talrobex.gallara.R;
import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class CircleProgressLabel extends RelativeLayout {

    public static final String PERCENT_FORMAT = "%s%%";

    @ViewId(R.id.circleProgressBar)
    public CircleProgressBar progressBar;

    @ViewId(R.id.state_icon)
    public ImageView stateIcon;

    /**
     * Upper bound for the sweep angle returned by calculateAngle; 360 is a full circle.
     */
    public int maxAngle = 360;

    public CircleProgressLabel(@NonNull Context context) {
        this(context, null);
    }

    public CircleProgressLabel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.circle_progress_bar_label_layout, this, true);

        // Runs after inflate so that the ids in circle_progress_bar_label_layout already exist in
        // this view.
        ViewInjector.inject(this);

    }

    /**
     * Maps progress to degrees: 250 of 1000 gives 0.25 * 360 = 90. A current length of zero or
     * less, or one above the total (which covers any positive length against a total of zero),
     * gives 0; a finished download gives 360, capped at maxAngle.
     */
    private int calculateAngle(long currentLength, long totalLength) {
        if (currentLength <= 0 || currentLength > totalLength) {
            return 0;
        } else {
            int angle = (int) (1.0f * currentLength / totalLength * 360);
            return angle > maxAngle ? maxAngle : angle;
        }
    }

    public void refreshState(NewAppAddItemModel model) {
        if (model == null) {
            return;
        }
        // Cleared on every call so the rotation started for a started or pending record stops once
        // the state moves on.
        stateIcon.clearAnimation();
        int state = model.state;
        if (state == NewAppAddItemModel.State.INSTALLED) {
            this.setVisibility(GONE);
        } else if (state == NewAppAddItemModel.State.INSTALLING) {
            progressBar.setVisibility(GONE);
            stateIcon.setVisibility(VISIBLE);
            stateIcon.setImageResource(R.drawable.ic_download_connecting);
        } else if (state == NewAppAddItemModel.State.INSTALLED_FAILED) {
            this.setVisibility(GONE);
        } else if (state == NewAppAddItemModel.State.DOWNLOAD) {
            this.setVisibility(VISIBLE);
            if (progressBar.getVisibility() != VISIBLE) {
                progressBar.setVisibility(VISIBLE);
            }

            List<DownloadRecord> recordList = model.getRecords();
            DownloadRecord record = null;
            if (recordList != null && !recordList.isEmpty()) {
                // A record returned by getActiveRecord is preferred; otherwise the last record in
                // the list is shown.
                DownloadRecord downloadingRecord = ItemActionHelper.getActiveRecord(model);

                if (downloadingRecord != null) {
                    record = downloadingRecord;
                } else {
                    record = recordList.get(recordList.size() - 1);
                }

                Pair<Long, Long> p = ItemActionHelper.getProgress(record);
                if (ItemActionHelper.isActiveStatus(record.getStatus())) {
                    stateIcon.setVisibility(GONE);
                }
                // A status not listed in any branch leaves the icon and progress views as they were.
                if (record.getStatus() == FileDownloadStatus.connected
                        || record.getStatus() == FileDownloadStatus.retry
                        || record.getStatus() == FileDownloadStatus.progress
                        || record.getStatus() == FileDownloadStatus.completed
                        || record.getStatus() == FileDownloadStatus.blockComplete) {
                    stateIcon.setVisibility(GONE);
                    progressBar.setVisibility(VISIBLE);
                    progressBar.update(calculateAngle(p.first, p.second),
                            formatPercent(p.first, p.second));
                } else if (record.getStatus() == FileDownloadStatus.started
                        || record.getStatus() == FileDownloadStatus.pending) {
                    stateIcon.setVisibility(VISIBLE);
                    stateIcon.setImageResource(R.drawable.ic_download_connecting);
                    progressBar.setVisibility(GONE);
                    stateIcon.clearAnimation();
                    stateIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.load_rotate));
                } else if (record.getStatus() == FileDownloadStatus.error
                        || record.getStatus() == FileDownloadStatus.paused) {
                    stateIcon.setVisibility(VISIBLE);
                    stateIcon.setImageResource(R.drawable.ic_download_paused);
                    progressBar.setVisibility(GONE);
                }
            }
        } else if (state == NewAppAddItemModel.State.NORMAL) {
            this.setVisibility(GONE);
        }
    }

    /**
     * Truncates to a whole percent, so 333 of 1000 gives 33 and the text "33%"; out-of-range
     * lengths give "0%".
     */
    private String formatPercent(long currentLength, long totalLength) {
        int percent = 0;
        if (currentLength > 0 && currentLength <= totalLength) {
            percent = (int) (1.0f * currentLength / totalLength * 100);
        }
        return String.format(PERCENT_FORMAT, new BigDecimal(percent).setScale(0, RoundingMode.HALF_UP).intValue());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the rotating load animation when the view leaves the window.
        stateIcon.clearAnimation();
    }
}
