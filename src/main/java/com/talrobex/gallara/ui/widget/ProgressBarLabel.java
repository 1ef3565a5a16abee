/*
 * Pairs a progress bar with a text label showing the transferred and total sizes. ViewInjector
 * binds the @ViewId fields after inflation, and updateProgress turns a byte count and a maximum
 * into a 0 to 100 percentage for the bar.
 */
package com.talrobex.gallara.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.util2.StringUtils;
import app.util2.inject.ViewId;
import app.util2.inject.ViewInjector;

import com.talrobex.gallara.R;

/**
 * 进度条,带文字
 */
public class ProgressBarLabel extends LinearLayout {
    public static final String PROGRESS_FORMAT = "%s/%s";

    @ViewId(R.id.text_progress)
    public TextView progressText;
    @ViewId(R.id.bar_progress)
    public ProgressBar progressBar;

    public int maxProgress = 100;

    public ProgressBarLabel(Context context) {
        this(context, null);
    }

    public ProgressBarLabel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.progress_bar_label_layout, this, true);
        // Fills the @ViewId fields; it must follow inflation and come before any use of
        // progressBar or progressText.
        ViewInjector.inject(this);
        progressBar.setMax(maxProgress);
        // A zero maximum makes the label start hidden.
        updateProgress(0, 0);
    }

    public void updateProgress(long total, long max) {
        // A maximum of zero or less hides the label but keeps its space, and leaves the bar
        // unchanged.
        if (max <= 0) {
            if (progressText.getVisibility() != INVISIBLE) {
                progressText.setVisibility(INVISIBLE);
            }
        } else {
            // Counts below zero or above max are ignored; when total equals max and the bar
            // already shows 100, the update is skipped.
            if (total >= 0 && total <= max) {
                if (total != max || progressBar.getProgress() != maxProgress) {
                    // The float percentage is truncated: 512 of 2048 gives 25, and 2047 of 2048
                    // gives 99.
                    int progress = (int) (total * 1.0f / max * 100);
                    progress = progress > maxProgress ? maxProgress : progress;
                    progressBar.setProgress(progress);
                    if (progressText.getVisibility() != VISIBLE) {
                        progressText.setVisibility(VISIBLE);
                    }
                    progressText.setText(String.format(PROGRESS_FORMAT, StringUtils.formatFileSize(total), StringUtils.formatFileSize(max)));
                }
            }
        }
    }
}
