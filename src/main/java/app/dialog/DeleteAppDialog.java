/*
 * Warning dialog shown before removing an app, with confirm, cancel and close views that all go to
 * onClick. Confirm and cancel call the Listener, which must close the dialog itself, while close
 * dismisses it directly without a callback.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.gallara.R;

/**
 * 删除应用，提示框。
 */
public class DeleteAppDialog extends ScaledDialog implements View.OnClickListener {

    public TextView confirmButton;
    public TextView cancelButton;
    public ImageView closeButton;
    public Context context;

    public DeleteAppDialog.Listener listener;

    public DeleteAppDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_delete_app_warm);

        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton = findViewById(R.id.tv_cancel);
        closeButton = findViewById(R.id.iv_close);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Neither the back key nor an outside touch closes it, so one of the three views has to be
        // used.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setListener(DeleteAppDialog.Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onConfirm();
        void onCancel();
    }

    @Override
    public void onClick(View view) {

        // Until setListener is called, every click is ignored, including close.
        if (view == null || listener == null) {
            return;
        }

        if (view.getId() == R.id.tv_confirm) {
            listener.onConfirm();
        }
        else if (view.getId() == R.id.tv_cancel) {
            listener.onCancel();
        }
        else if (view.getId() == R.id.iv_close) {
            dismiss();
        }
    }
}
