/*
 * Update prompt on the common dialog layout that shows the UpdateConfig description and reports
 * each button tap to StatisticsReporter. A forced update hides cancel and turns off back-key
 * cancelling, which leaves install as the only action. Confirm asks UpdateHelper to install and
 * keeps the dialog open.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.report2.StatisticsReporter;
import app.update.UpdateConfig;
import app.update.UpdateHelper;

import com.talrobex.gallara.R;

public class SelfUpdateDialog extends Dialog  {

    public UpdateConfig updateInfo;

    public SelfUpdateDialog(@NonNull Context context, UpdateConfig updateInfo) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_common);
        this.updateInfo = updateInfo;
        bindViews();
    }

    private void bindViews() {
        ((TextView)findViewById(R.id.tv_update_desc)).setText(updateInfo.updateInfo);
        if (updateInfo.forceUpdate) {
            findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        }
        setCancelable(!updateInfo.forceUpdate);
        findViewById(R.id.tv_cancel).setOnClickListener(v-> {
            StatisticsReporter.getInstance().sendStatistic("self_update", "self_update_cancel", false);
            dismiss();
        });
        findViewById(R.id.tv_confirm).setOnClickListener(v-> {
            // The statistic's extra records whether the tapped update was forced or optional.
            String extra = updateInfo.forceUpdate ? "enforce" : "normal";
            StatisticsReporter.getInstance().sendStatisticWithExtra("self_update", "self_update_click_now", extra, false);
            UpdateHelper.getInstance().installApk(getContext());
        });
    }
}
