/*
 * A cancellable dialog built on ScaledDialog that shows one status message and a single OK button.
 * The layout and views are bound in the constructor, so setStatus and setOkText work right after
 * construction.
 */
package app.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.gallara.R;

public class ConformDialog extends ScaledDialog {

    public TextView statusText;
    public Button okButton;
    public OkListener listener;

    public ConformDialog(@NonNull Context context) {
        super(context);
        this.initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_normal_conform);
        statusText = findViewById(R.id.tv_status);
        okButton = findViewById(R.id.btn_ok);
        // The listener is read at tap time, so it can be set or replaced after construction. With
        // none set, a tap does nothing and the dialog stays open.
        okButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOk();
            }
        });
        setCancelable(true);
        // The back key closes the dialog but a touch outside it does not.
        setCanceledOnTouchOutside(false);
    }

    public void setStatus(String msg) {
        statusText.setText(msg);
    }

    public void setOkText(String okText) {
        okButton.setText(okText);
    }

    public void setOkListener(OkListener listener) {
        this.listener = listener;
    }

    public interface OkListener {
        void onOk();
    }
}
