/*
 * A scaled dialog that explains a permission request with a description, a confirm button and a
 * cancel button, leaving both actions to listeners set by the caller.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.gallara.R;

public class PermissionRequestDialog extends ScaledDialog {
    public TextView confirmButton;
    public TextView cancelButton;
    public TextView descView;

    public PermissionRequestDialog(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.dialog_permission_request_info);

        confirmButton = findViewById(R.id.btn_ok);
        cancelButton = findViewById(R.id.tv_cancel);
        descView = findViewById(R.id.tv_vip_status);

        // Neither back nor outside touch closes it, so the dialog stays up until a caller's button
        // listener acts.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The views are looked up in the constructor, so these setters can be called any time after
     * construction, before or after show.
     */
    public void setDescription(String desc) {
        descView.setText(desc);
    }

    public void setConfirmListener(View.OnClickListener clickListener) {
        confirmButton.setOnClickListener(clickListener);
    }

    public void setCancelText(String cancelText) {
        cancelButton.setText(cancelText);
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        cancelButton.setOnClickListener(cancelListener);
    }
}
