/*
 * A plain notice dialog that shows a cover image file with rounded corners and a close button that
 * reports a statistic. Callers can attach a click handler to the cover.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import app.ui.widget.RoundedCornersTransform;
import app.report2.StatisticsReporter;

import com.talrobex.gallara.R;

import java.io.File;

// 公告弹窗
public class NoticeDialog extends Dialog {

    /**
     * The cover file goes through the Glide chain with RoundedCornersTransform(context, 8) and is
     * bound to iv_cover.
     */
    public NoticeDialog(@NonNull Context context, @NonNull File cover) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_notice);
        ImageView coverIv = findViewById(R.id.iv_cover);
        Glide.with(context)
                .load(cover)
                .asBitmap().dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .transform(new BitmapTransformation[]{new RoundedCornersTransform(context, 8)})
                .into(coverIv);

        // Dismisses first, then sends the main_notice_close statistic.
        View closeIv = findViewById(R.id.iv_close);
        closeIv.setOnClickListener(v -> {
            dismiss();
            StatisticsReporter.getInstance().sendStatistic("main", "main_notice_close", false);
        });
    }

    public void setCoverClickListener(final DialogInterface.OnClickListener onClickListener) {
        View coverIv = findViewById(R.id.iv_cover);
        // Replaces any earlier cover handler; the listener receives this dialog and 0 as the which
        // value, and a null listener leaves taps on the cover doing nothing.
        coverIv.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onClick(NoticeDialog.this, 0);
            }
        });
    }
}
