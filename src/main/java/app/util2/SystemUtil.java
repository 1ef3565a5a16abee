/*
 * Two small helpers over Android system services: one puts plain text on the clipboard, and the
 * other hides the soft keyboard for an activity's window.
 */
package app.util2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import app.util.AppContext;

public class SystemUtil {
    public static void copyToClipboard(Context context, String text){
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("", text));
    }
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) AppContext.getAppContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE
        );
        // The service comes from the application context. The token of the activity's decor view
        // selects the window whose input is hidden, and flag 0 sets no extra hide conditions.
        if (null != inputMethodManager) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getWindow().getDecorView().getWindowToken(),
                    0
            );
        }
    }
}
