/*
 * Shows short toasts through one shared Toast that later calls reuse by setting new text, so each
 * message replaces the previous one; empty text is ignored and resource ids are resolved through
 * the application context.
 */
package app.util2;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.talrobex.gallara.application.SuperBoostApplication;

public class ToastUtils {

    public static Toast toast;

    public static void showToast(String toastText) {
        if (TextUtils.isEmpty(toastText)) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(SuperBoostApplication.getContext(), toastText, Toast.LENGTH_SHORT);
        } else {
            toast.setText(toastText);
        }
        toast.show();
    }

    public static void showToast(@StringRes int id) {
        showToast(SuperBoostApplication.getContext().getString(id));
    }
}
