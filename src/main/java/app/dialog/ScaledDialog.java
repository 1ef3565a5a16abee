/*
 * Dialog whose window width is set to a fraction of the display width on every show. Subclasses
 * show it as usual and may call setWidthRatio after show to use another fraction.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.talrobex.gallara.R;

/**
 * 弹窗的宽度默认是屏幕宽度的0.8倍
 */
public class ScaledDialog extends Dialog {
    public static final float DEFAULT_WIDTH_RATIO = 0.8f;

    public ScaledDialog(@NonNull Context context) {
        super(context, R.style.ConfirmDialogStyle);
    }

    public ScaledDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * @param ratio [0.5, 0.9]
     */
    public void setWidthRatio(@FloatRange(from = 0.5f, to = 0.9f)float ratio) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return;
        Display d = wm.getDefaultDisplay();
        Window dialogWindow = getWindow();
        if (dialogWindow == null) return;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The pixel width is the display width times the ratio, truncated, so 1080 × 0.8 gives
        // 864. Height is left as the theme sets it.
        lp.width = (int) (d.getWidth() * ratio);
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show(), so any ratio set before showing is replaced by 0.8 each time
        // the dialog is shown.
        setWidthRatio(DEFAULT_WIDTH_RATIO);
    }
}
