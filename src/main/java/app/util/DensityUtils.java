package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // Width and height come from the current display metrics, so they swap when the
        // orientation changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The status bar height: the top of the window's visible frame, as seen from the given view.
     */
    public static int getStatusBarHeight(Activity activity, View view) {
        Rect frame = new Rect();
        (view != null ? view : activity.getWindow().getDecorView()).getWindowVisibleDisplayFrame(frame);
        // Without a view the decor view is used; either way the result is the top edge of the
        // visible frame in window coordinates.
        return frame.top;
    }
}
