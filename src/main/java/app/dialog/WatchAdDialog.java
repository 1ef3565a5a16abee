/*
 * Prompt for watching ads to earn free VIP time, drawn in one of three states kept in state.
 * updateViews redraws from state and the AdvertisementCache in AppSettings, on every onStart and
 * every setState. Confirm passes the current state to WatchAdListener without dismissing. Close
 * and cancel both reset the watched-ad count through AppSettings, send the same exit statistic and
 * dismiss.
 */
package app.dialog;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.zenberia.AppSettings;
import app.report2.StatisticsReporter;
import app.util2.inject.ViewId;
import app.util2.inject.ViewInjector;

import com.talrobex.gallara.R;
import com.talrobex.gallara.network.model.AdvertisementCache;

public class WatchAdDialog extends ScaledDialog implements View.OnClickListener {

    /**
     * Values for state; updateViews handles only these three and leaves the views untouched for
     * any other value.
     */
    public static class WatchAdState {
        public static final int STATE_KNOWN = 0;
        public static final int STATE_START = 1;
        public static final int STATE_CONTINUE = 2;
    }

    @ViewId(R.id.label_status)
    public TextView statusView;

    @ViewId(R.id.watch_ad_time)
    public TextView watchTimeView;

    @ViewId(R.id.label_exit_alert)
    public TextView exitAlertView;

    @ViewId(R.id.tv_confirm)
    public TextView confirmView;

    @ViewId(R.id.tv_cancel)
    public TextView cancelView;

    @ViewId(R.id.iv_close)
    public ImageView closeView;

    public WatchAdListener listener;

    /**
     * Starts in STATE_START, so a dialog shown without setState gets that layout.
     */
    public int state = WatchAdState.STATE_START;

    public WatchAdDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.watch_ad_dialog_layout);
        // Runs after setContentView so the @ViewId ids can be found in the dialog's layout.
        ViewInjector.inject(this);
        closeView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    private void updateViews(){
        AdvertisementCache cache = AppSettings.getAdvertisementCache();
        // Branches set the visibility of most views they use, because views keep whatever a
        // previous state left. statusView is made visible only in STATE_KNOWN, and STATE_KNOWN
        // leaves confirmView's visibility as it was.
        if (state == WatchAdState.STATE_START) {
            final Pair<String, String> timeDuration = cache.getFormatDuration();
            confirmView.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.VISIBLE);
            exitAlertView.setVisibility(View.GONE);
            // The two strings from getFormatDuration fill the resource's two format arguments in
            // order, first then second.
            statusView.setText(getContext().getString(R.string.label_get_vip_free, timeDuration.first, timeDuration.second));
            confirmView.setText(getContext().getString(R.string.label_watch_now));
            watchTimeView.setText(getContext().getString(R.string.label_watched_ad_times, cache.showCount));
            watchTimeView.setVisibility(View.VISIBLE);
        } else if (state == WatchAdState.STATE_CONTINUE) {
            // Watches still needed are the cache's showCount minus those already watched, floored
            // at 0. With a count of 3, one watch shows 2 and five watches show 0.
            int needWatchTimes = cache.showCount - AppSettings.getHasWatchedAdTimes();
            needWatchTimes = Math.max(needWatchTimes, 0);
            final Pair<String, String> timeDuration = cache.getFormatDuration();
            watchTimeView.setText(getContext().getString(R.string.label_not_watched_ad_times, needWatchTimes));
            watchTimeView.setVisibility(View.VISIBLE);
            statusView.setText(getContext().getString(R.string.label_get_vip_free, timeDuration.first, timeDuration.second));
            exitAlertView.setVisibility(View.VISIBLE);
            confirmView.setVisibility(View.VISIBLE);
            confirmView.setText(getContext().getString(R.string.label_watch_continue));
            cancelView.setVisibility(View.VISIBLE);
        } else if (state == WatchAdState.STATE_KNOWN) {
            cancelView.setVisibility(View.GONE);
            exitAlertView.setVisibility(View.GONE);
            watchTimeView.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            final Pair<String, String> timeDuration = cache.getFormatDuration();
            statusView.setText(getContext().getString(R.string.label_get_vip_time, timeDuration.first, timeDuration.second));
            confirmView.setText(getContext().getString(R.string.label_known));
        }
    }

    /**
     * Redraws immediately; if called before show, onStart redraws again with the same state.
     */
    public void setState(int state) {
        this.state = state;
        updateViews();
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            AppSettings.resetWatchedAdTimes();
            StatisticsReporter.getInstance().sendStatistic("vip", "vip_video_dialog_out", false);
            dismiss();
        } else if (v == confirmView) {
            if (listener != null) {
                // The listener receives the state at tap time so it can act differently per state,
                // and the dialog stays open.
                listener.onWatchAd(state);
            }
        } else if (v == cancelView) {
            AppSettings.resetWatchedAdTimes();
            StatisticsReporter.getInstance().sendStatistic("vip", "vip_video_dialog_out", false);
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        updateViews();
    }

    public int getState() {
        return state;
    }

    public void setListener(WatchAdListener listener) {
        this.listener = listener;
    }

    public interface WatchAdListener {
        void onWatchAd(int state);
    }
}
