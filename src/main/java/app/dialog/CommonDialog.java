/*
 * Two-button dialog with title and description slots that reports button taps through
 * DialogInterface.OnClickListener. It passes itself with BUTTON_POSITIVE or BUTTON_NEGATIVE.
 * Buttons never dismiss on their own, so the listener has to call dismiss.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.gallara.R;

public class CommonDialog extends Dialog {

    public TextView descView;
    public TextView titleView;

    public TextView confirmView;
    public TextView cancelView;

    public CommonDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_common);
        descView = findViewById(R.id.tv_update_desc);
        titleView = findViewById(R.id.tv_update_title);
        confirmView = findViewById(R.id.tv_confirm);
        cancelView = findViewById(R.id.tv_cancel);
    }

    public void setDescription(CharSequence content) {
        descView.setText(content);
    }

    public void setConfirmButton(CharSequence text, DialogInterface.OnClickListener clickListener) {
        confirmView.setText(text);
        // The null check happens at click time, so a null listener turns the button into a no-op.
        confirmView.setOnClickListener(v -> {
            if(clickListener != null) {
                clickListener.onClick(CommonDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setCancelButton(CharSequence text, DialogInterface.OnClickListener clickListener) {
        cancelView.setText(text);
        cancelView.setOnClickListener(v -> {
            if(clickListener != null) {
                clickListener.onClick(CommonDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }
}
