/*
 * Confirm dialog with a checkbox, sized by ScaledDialog, whose @ViewId fields are filled by
 * ViewInjector from the inflated layout. Button taps go straight to the caller's
 * View.OnClickListener without dismissing. Callers therefore read isChecked in their confirm
 * handler and dismiss the dialog themselves.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util2.inject.ViewId;
import app.util2.inject.ViewInjector;

import com.talrobex.gallara.R;

public class CommonSelectDialog extends ScaledDialog {

    @ViewId(R.id.tv_update_title)
    public TextView titleView;
    @ViewId(R.id.tv_update_desc)
    public TextView descView;
    @ViewId(R.id.state_checked)
    public CheckBox checkBox;
    @ViewId(R.id.tv_cancel)
    public TextView cancelView;
    @ViewId(R.id.tv_confirm)
    public TextView confirmView;

    public CommonSelectDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        // Inflated with no parent so the same view can go both to setContentView and to the
        // injector, which looks the annotated ids up inside it.
        final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.common_select_dialog, null);
        setContentView(contentView);
        ViewInjector.injectFromView(this, contentView);
    }

    public void setDescription(String content) {
        descView.setText(content);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setCancelButton(String text, View.OnClickListener clickListener) {
        cancelView.setText(text);
        cancelView.setOnClickListener(clickListener);
    }

    public void setConfirmButton(String text, View.OnClickListener clickListener) {
        confirmView.setText(text);
        confirmView.setOnClickListener(clickListener);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }
}
