/*
 * Dialog where the user types an invitation code. The continue button stays disabled and greyed
 * until the field holds at least one character. Continue passes the text to the Listener, and a
 * second button skips entry through onJump. Neither click closes the dialog here, so the listener
 * receives the dialog in order to close it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.talrobex.gallara.R;

/**
 * 输入邀请码，提示框。
 */
public class InviteCodeDialog extends Dialog {

    public Button confirmButton;
    public EditText inputView;

    public Listener listener;

    public InviteCodeDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);

        initViews();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void initViews() {

        setContentView(R.layout.dialog_invite_code_input);
        confirmButton = findViewById(R.id.btn_continue);

        // Needs confirmButton, so it follows the lookup above; the field starts empty, hence the
        // disabled state.
        setConfirmEnabled(false);

       inputView = findViewById(R.id.editor_invite_code);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character counts, so a single space enables the button.
                setConfirmEnabled(s.length() > 0);
            }
        });

        findViewById(R.id.btn_jump).setOnClickListener(v -> {
            if (listener != null) {
                listener.onJump(InviteCodeDialog.this);
            }

        });

        confirmButton.setOnClickListener(v -> {
            if (listener != null) {
                // The text is passed as typed, without trimming; with no listener set, the click
                // is ignored.
                listener.onContinue(InviteCodeDialog.this, inputView.getText().toString());
            }

        });

    }

    /**
     * Swaps the background and text colour and sets enabled in one place, so the look always
     * matches whether clicks are accepted.
     */
    private void setConfirmEnabled(boolean enabled) {

        Button btn = confirmButton;

        if (enabled) {
            btn.setBackgroundResource(R.drawable.bg_dialog_positive_button);
            btn.setTextColor(Color.WHITE);

        } else {
            btn.setBackgroundResource(R.drawable.bg_dialog_negative_button);
            btn.setTextColor(Color.parseColor("#787E94"));

        }

        btn.setEnabled(enabled);
    }

    public interface Listener {
        void onJump(Dialog dialog);
        void onContinue(Dialog dialog, String code);
    }
}
