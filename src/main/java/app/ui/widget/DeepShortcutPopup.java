/*
 * Shows a transparent, focusable popup with delete, shortcut and rename rows for one launcher
 * item, and passes each tap to a ShortcutListener along with that item's index. Callers bind the
 * item with setIndex and setListener, measure the content view, take offsets and an animation
 * style from calculatePosition, and unbind with reset. The screen size is read once at
 * construction and decides which side the popup sits on and which direction it opens.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.util.DensityUtils;

import com.talrobex.gallara.R;
import com.talrobex.gallara.ui.widget.LauncherItemView;

public class DeepShortcutPopup extends PopupWindow implements View.OnClickListener {

    public RelativeLayout deleteLayout;

    public RelativeLayout shortcutLayout;

    public RelativeLayout renameLayout;

    /**
     * -1 means no item is bound; setIndex replaces it and reset restores it.
     */
    public int index = -1;

    public int screenWidth;
    public int screenHeight;

    public ShortcutListener listener;

    public DeepShortcutPopup(Context context) {
        super(context);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        screenWidth = DensityUtils.getScreenWidth(context);
        screenHeight = DensityUtils.getScreenHeight(context);
    }

    private void initView(Context context) {
        // All three rows share this popup as their click listener, and onClick tells them apart by
        // view id.
        View mContentView = LayoutInflater.from(context).inflate(R.layout.layout_deep_shortcut, null, false);
        deleteLayout = mContentView.findViewById(R.id.layout_delete);
        shortcutLayout = mContentView.findViewById(R.id.layout_shortcut);
        renameLayout = mContentView.findViewById(R.id.layout_rename);

        deleteLayout.setOnClickListener(this);
        shortcutLayout.setOnClickListener(this);
        renameLayout.setOnClickListener(this);

        setContentView(mContentView);
    }

    /**
     * Measure spec for the content view: WRAP_CONTENT becomes UNSPECIFIED so the view takes its
     * natural size, and any other value is used as an exact pixel size.
     */
    public static int measureSpec(int size) {
        int mode = View.MeasureSpec.EXACTLY;
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), mode);
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive before setIndex or after reset are dropped.
        if (listener != null && index != -1) {
            switch (v.getId()) {
                case R.id.layout_delete:
                    listener.onDelete(index);
                    break;

                case R.id.layout_shortcut:
                    listener.onShortcut(index);
                    break;

                case R.id.layout_rename:
                    listener.onRename(index);
                    break;

                default:
                    break;
            }
        }
    }

    public void reset() {
        index = -1;
        listener = null;
    }

    /**
     * 计算位置
     */
    public Position calculatePosition(int touchX, int touchY, LauncherItemView launcherItemView) {
        // The content view must already be measured, for example with specs from measureSpec,
        // because its measured width and height are zero before that.
        Position position = new Position();
        int itemWidth = launcherItemView.getWidth();
        int itemHeight = launcherItemView.getHeight();
        int gravity = Gravity.LEFT;
        // Touches in the left third align the menu with the icon's left edge: an item 200 wide
        // with a 120-wide icon gives x = 40. The middle and right thirds align the right edges
        // instead: with a 300-wide menu, x = (200 - 300) - 40 = -140, so the menu ends at 160,
        // which is the right edge of a centred icon.
        if (touchX <= screenWidth / 3) {
            position.x = (launcherItemView.getWidth() - launcherItemView.getAppIconView().getWidth()) / 2;
            gravity = Gravity.LEFT;
        } else if (touchX >= screenWidth * 2 / 3) {
            gravity = Gravity.RIGHT;
            position.x = (launcherItemView.getWidth() - getContentView().getMeasuredWidth())
                    - (launcherItemView.getWidth() - launcherItemView.getAppIconView().getWidth()) / 2;
        } else {
            gravity = Gravity.RIGHT;
            position.x = (launcherItemView.getWidth() - getContentView().getMeasuredWidth())
                    - (launcherItemView.getWidth() - launcherItemView.getAppIconView().getWidth()) / 2;
        }

        int menuHeight = getContentView().getMeasuredHeight();
        int direction = Gravity.TOP;
        // The menu opens upward when the touch is within twice its height of the screen bottom: a
        // screen of 2000 and a menu of 300 put the threshold at 1400, giving y = -(300 + item
        // height) - 10. Otherwise y is the item height minus the icon height, negated, plus 20.
        if (touchY >= screenHeight - menuHeight * 2) {
            direction = Gravity.TOP;
            position.y = -(menuHeight + itemHeight) - 10;
        } else {
            direction = Gravity.BOTTOM;
            position.y = -(launcherItemView.getHeight() - launcherItemView.getAppIconView().getHeight()) + 20;
        }
        int animStyle = 0;
        // The style follows the chosen side and direction; when no case matches, animStyle stays
        // 0.
        switch (gravity) {
            case Gravity.LEFT:
                animStyle = direction == Gravity.TOP ? R.style.PopupWindowLeftTopAnimation : R.style.PopupWindowLeftBottomAnimation;
                break;

            case Gravity.CENTER:
                animStyle = direction == Gravity.TOP ? R.style.PopupWindowCenterTopAnimation : R.style.PopupWindowCenterBottomAnimation;
                break;

            case Gravity.RIGHT:
                animStyle = direction == Gravity.TOP ? R.style.PopupWindowRightTopAnimation : R.style.PopupWindowRightBottomAnimation;
                break;
        }
        position.animStyle = animStyle;
        return position;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setListener(ShortcutListener l) {
        this.listener = l;
    }

    public interface ShortcutListener {
        void onDelete(int index);

        void onRename(int index);

        void onShortcut(int index);
    }

    public static class Position {
        public int x;
        public int y;
        public int animStyle;
    }

}
