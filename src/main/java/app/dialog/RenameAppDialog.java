/*
 * Rename prompt with an icon, a text field, a clear button and confirm and cancel buttons, all
 * routed to one onClick. Each tap first hides the soft keyboard, then clears the field, dismisses,
 * or passes the entered text to RenameListener. Confirming does not dismiss, so the listener
 * decides when to close. Back and outside touches cannot close it.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.gallara.R;

public class RenameAppDialog extends ScaledDialog implements View.OnClickListener {
    public RenameListener listener;
    public Context context;
    public EditText nameInput;
    public TextView cancelButton;
    public TextView confirmButton;
    public ImageView clearButton;
    public ImageView appIcon;
    public static final int MAX_NAME_LENGTH = 30;

    public RenameAppDialog(@NonNull Context context) {
        super(context, R.style.InputConfirmDialogStyle);
        this.context = context;
        setContentView(R.layout.dialog_rename_app);
        confirmButton = findViewById(R.id.tv_confirm);
        nameInput = findViewById(R.id.edit_rename);
        clearButton = findViewById(R.id.input_clear);
        cancelButton = findViewById(R.id.tv_cancel);
        appIcon = findViewById(R.id.app_icon);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


    private void hideKeyboard() {
        // 得到InputMethodManager的实例
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Every branch, cancel included, needs a listener, so with none set taps do nothing at
        // all.
        if (v != null && listener != null) {
            hideKeyboard();
            if (v.getId() == R.id.iv_close) {
                listener.onClose();
            } else if (v.getId() == R.id.tv_confirm) {
                listener.onConfirm(nameInput.getText().toString());
            } else if (v.getId() == R.id.tv_cancel) {
                dismiss();
            } else if (v.getId() == R.id.input_clear) {
                nameInput.setText("");
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus is requested on every start so the field is ready for typing as soon as the dialog
        // appears.
        nameInput.requestFocus();
    }

    public void setName(String name) {
        nameInput.setText(name);
        // The cursor moves to the end only for names up to MAX_NAME_LENGTH. A 12-character name
        // gets selection 12, while a 35-character name leaves the cursor wherever setText put it.
        if(name.length() <= MAX_NAME_LENGTH) {
            nameInput.setSelection(name.length());
        }
    }

    public interface RenameListener {
        void onConfirm(String name);

        void onClose();
    }

    public void setListener(RenameListener listener) {
        this.listener = listener;
    }

    public void setIcon(Drawable icon) {

        appIcon.setImageDrawable(icon);
    }

}
