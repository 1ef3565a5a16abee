/*
 * Loading dialog whose message can be set before or after it is first created. onCreate lays out
 * the view, injects titleView and applies any stored message.
 */
package app.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.util2.inject.ViewId;
import app.util2.inject.ViewInjector;

import com.talrobex.gallara.R;

/**
 * 加载中，提示框。
 */
public class LoadingDialog extends BaseFullDialog {

    @ViewId(R.id.tv_vip_status)
    public TextView titleView;

    public LoadingDialog(Context context) {
        super(context);
    }

    public String message;

    /**
     * Shown in titleView; a text set before the first show() is applied when onCreate injects it.
     */
    public void setMessage(String text) {
        message = text;
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    @Override
    public void onCreate() {
        // Must come before setContentView, since a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        ViewInjector.inject(this);
        if (message != null && titleView != null) {
            titleView.setText(message);
        }

        // The back key cancels it; touches outside do not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    /**
     * Centres the dialog's window by rewriting its gravity; a null window is skipped.
     */
    public void adjustGravity() {

        Window window = getWindow();

        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }
}
