package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talrobex.gallara.R;

/**
 * Cannot be cancelled by back or outside taps; code must dismiss it.
 */
public class ProgressDialog extends Dialog {

    public TextView messageView;

    public ProgressDialog(@NonNull Context context) {
        this(context, R.style.custom_dialog);
    }

    public ProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context){
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_common_progress);
        messageView = findViewById(R.id.load_message);
        Window dialogWindow = getWindow();
        // Without a window, sizing is skipped and the theme size stays.
        if (dialogWindow == null) {
            return;
        }
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Wrap content: the window is as wide as the message box, or the theme's minimum width
        // when that is wider (the layout centres the box then).
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
