/*
 * Confirmation dialog for removing an account, with confirm, cancel and close views all routed to
 * onClick. Confirm and cancel only notify the Listener and leave closing to it, while close
 * dismisses the dialog without notifying anyone.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.gallara.R;

/**
 * 删除账户，提示框。
 */
public class DeleteAccountDialog extends ScaledDialog implements View.OnClickListener {

    public TextView confirmButton;
    public TextView cancelButton;
    public ImageView closeButton;
    public Context context;

    public Listener listener;

    public DeleteAccountDialog(@NonNull Context context) {
        super(context);
        // The views below are looked up in this layout, so setContentView must come first.
        setContentView(R.layout.dialog_delete_google_account);

        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton = findViewById(R.id.tv_cancel);
        closeButton = findViewById(R.id.iv_close);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The back key closes it, but an outside touch does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onConfirm();
        void onCancel();
    }

    @Override
    public void onClick(View view) {

        // With no listener set, none of the three views responds, close included.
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
