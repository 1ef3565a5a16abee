/*
 * Account log-off confirmation dialog whose confirm button is locked for five seconds after each
 * show. show starts a CountdownTimer that, once per second, writes the remaining seconds into the
 * button text and keeps the button unclickable. onFinish restores the plain text, the enabled
 * styling and clickability. dismiss cancels the timer and runs onFinish itself, so the button is
 * left enabled and the next show builds a fresh timer.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.AppContext;

import com.talrobex.gallara.R;

/**
 * 注销账号，提示窗口
 */
public class LogoffDialog extends ScaledDialog {

    public TextView confirmButton;
    public TextView cancelButton;
    public TextView statusView;
    /**
     * Null until the first show, and again after each dismiss.
     */
    public CountdownTimer timer;

    public LogoffDialog(@NonNull Context context) {
        super(context);

        initViews(context);
    }

    public static TextView getConfirmButton(LogoffDialog dialog) {
        return dialog.confirmButton;
    }

    public void setStatus(String text) {
        statusView.setText(text);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    @Override
    public void dismiss() {

        cancelTimer();
        super.dismiss();
    }

    @Override
    public void show() {

        super.show();

        createTimer();
        timer.start();

        // Runs after timer.start(), so the button is styled disabled at once. The countdown text
        // appears from the first tick. Locked from the start, not only from the first tick.
        updateConfirmButton(false);
        confirmButton.setClickable(false);
    }

    public static void setConfirmState(LogoffDialog dialog, boolean state) {
        dialog.updateConfirmButton(state);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    private void initViews(Context context){

        setContentView(R.layout.dialog_logoff_account);
        confirmButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.tv_cancel);
        statusView = findViewById(R.id.tv_vip_status);

        // Neither the back key nor an outside touch closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    private void createTimer() {

        if (timer == null) {
            timer = new CountdownTimer(5 * 1000, 1000);
        }

    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    private void cancelTimer() {

        if (timer != null) {

            timer.cancel();
            // Calling onFinish directly leaves the button with its enabled look and clickable
            // after a cancel.
            timer.onFinish();

            timer = null;
        }

    }

    /**
     * Always resets the text to the plain string, dropping any countdown suffix, then picks the
     * enabled or disabled background and text colour.
     */
    private void updateConfirmButton(boolean enable) {

        Resources res = AppContext.getContext().getResources();

        String text = res.getString(R.string.sure_logoff);
        confirmButton.setText(text);

        if (enable) {
            confirmButton.setBackground(res.getDrawable(R.drawable.bg_dialog_positive_button));
            confirmButton.setTextColor(res.getColor(R.color.white));

        } else {
            confirmButton.setBackground(res.getDrawable(R.drawable.bg_dialog_negative_button));
            confirmButton.setTextColor(res.getColor(R.color.color_7B869B));
        }
    }

    public class CountdownTimer extends CountDownTimer {

        public CountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            setConfirmState(LogoffDialog.this, true);
            // setConfirmState only restyles the button, so clickability is restored separately.
            getConfirmButton(LogoffDialog.this).setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Repeated on each tick so the button stays locked throughout the countdown.
            getConfirmButton(LogoffDialog.this).setClickable(false);

            // Integer division truncates, so one is added: about 4998 ms left shows 5, and 998 ms
            // shows 1.
            long secs = (millisUntilFinished / 1000) + 1;
            String msg = AppContext.getContext().getResources().getString(R.string.sure_logoff) + "(" + secs + ")";

            getConfirmButton(LogoffDialog.this).setText(msg);
        }
    }
}
