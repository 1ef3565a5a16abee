/*
 * Lets a touch outside its second child dismiss the layout through a listener. A press that lands
 * outside that child's bounds is claimed and marked pending. The matching release or cancel clears
 * the mark and calls DismissListener.dismiss only if the touch is still outside. Presses inside
 * the child fall through to FrameLayout's normal handling.
 */
package com.talrobex.gallara.ui.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class AnimFrameLayout extends FrameLayout {

    /**
     * 遮罩点击时需要隐藏的视图
     */
    public View touchedChild;

    /**
     * 判断点击区域是否在 touchedChild 内
     */
    public Rect hitRect;

    /**
     * 是否预存要消失的状态
     */
    public boolean pendingDismiss;

    /**
     * 响应点击事件后，遮罩消失后的回调
     */
    public DismissListener dismissListener;

    private void initHitRect() {
        hitRect = new Rect();
    }

    public AnimFrameLayout(Context context) {
        super(context);
        initHitRect();
    }

    public AnimFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHitRect();
    }

    public AnimFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHitRect();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The second child's bounds are refreshed on each press. getHitRect gives them in
                // this layout's coordinates, the same space as the event's x and y.
                touchedChild = getChildAt(1);
                touchedChild.getHitRect(hitRect);
                if (!isInsideHitRect((int) event.getX(), (int) event.getY())) {
                    pendingDismiss = true;

                    // Returning true on the down event makes this view receive the rest of the
                    // gesture.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pendingDismiss) {
                    pendingDismiss = false;
                    // A press that starts outside but ends inside the child does not dismiss,
                    // though the up event is still consumed.
                    if (!isInsideHitRect((int) event.getX(), (int) event.getY())
                            && dismissListener != null) {
                        dismissListener.dismiss();
                    }

                    return true;
                }
                break;
        }

        return super.onTouchEvent(event);
    }


    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }


    public interface DismissListener {
        void dismiss();
    }

    private boolean isInsideHitRect(int x, int y) {
        return hitRect.contains(x, y);
    }
}
