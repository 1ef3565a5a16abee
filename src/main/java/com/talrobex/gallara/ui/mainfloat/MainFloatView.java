/*
 * Floating button that the user drags within its parent, then snaps to the nearer side. Dragging
 * changes only the view's translation, clamped each move to the parent's size captured on
 * ACTION_DOWN. On release an animation moves it horizontally to the left or right edge, and the
 * listener is told the vertical translation. alignedRight, set from FrameLayout gravity, changes
 * which translation counts as each edge. The close icon hides the view and sends a statistic.
 */
package com.talrobex.gallara.ui.mainfloat;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.image.loader.ImageLoader;
import app.util.DensityUtils;
import app.report2.StatisticsReporter;

import com.talrobex.gallara.R;

import java.io.File;

/**
 * 主hover，可拖动跟吸附
 */
public class MainFloatView extends ConstraintLayout {

    public ImageView floatImage;
    public TextView floatText;

    /**
     * Raw screen position of the press; lastX/lastY hold the last position applied, so each move
     * adds only the new delta.
     */
    public int downX;
    public int downY;
    public int lastX;
    public int lastY;
    /**
     * Recomputed on every move from the press point, so returning within 3 px clears it again.
     */
    public boolean dragging;

    /**
     * Zero until the first ACTION_DOWN with a parent, which blocks dragging.
     */
    public int parentWidth;
    public int parentHeight;
    public int touchSlop;
    /**
     * Only an exact RIGHT or END gravity sets this; a combined value such as END|BOTTOM leaves it
     * false, and it is never reset.
     */
    public boolean alignedRight;

    public int iconSize;

    public MainFloatView(Context context) {
        super(context);
        init(context, null);
    }

    public MainFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MainFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.layout_floating_button, this);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        floatImage = findViewById(R.id.iv_float);
        floatText = findViewById(R.id.tv_float);
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            StatisticsReporter.getInstance().sendStatistic("main", "main_widget_close", false);
            // INVISIBLE keeps the view's space in the parent's layout.
            setVisibility(INVISIBLE);
        });
        iconSize = DensityUtils.dpToPx(context, 56.0F);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates keep deltas steady while the view itself moves under the finger.
        final int rawX = (int) event.getRawX();
        final int rawY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // Keeps the parent from taking over the gesture once it turns into a drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                dragging = false;
                lastX = rawX;
                lastY = rawY;
                downX = rawX;
                downY = rawY;

                if (getParent() != null) {
                    ViewGroup group = (ViewGroup) getParent();
                    parentHeight = group.getHeight();
                    parentWidth = group.getWidth();
                }
                break;

            case MotionEvent.ACTION_MOVE: {
                if (parentHeight <= 0 || parentWidth == 0) {
                    dragging = false;
                    break;
                }
                dragging = true;
                // Fixed 3 px radius from the press point: a move of (2, 2) gives about 2.83 and is
                // not a drag, while (3, 0) gives exactly 3 and is.
                boolean barelyMoved = Math.sqrt((rawX - downX) * (rawX - downX) + (rawY - downY) * (rawY - downY)) < 3;
                if (barelyMoved) {
                    dragging = false;
                } else {
                    final float originalTranslationX = getTranslationX();
                    final float originalTranslationY = getTranslationY();

                    float deltaX = rawX - lastX;
                    float deltaY = rawY - lastY;


                    final float targetX = getX() + deltaX;
                    final float targetY = getY() + deltaY;
                    final float xUpperBound = parentWidth - getWidth();
                    final float yUpperBound = parentHeight - getHeight();

                    // Clamps to the edge: with parent width 1080, view width 200 and getX 860, a
                    // delta of +50 targets 910 > 880, so delta becomes 20 and the view stops at
                    // 880.
                    if (targetX < 0) {
                        // 左侧越界,停在最左侧
                        deltaX = 0 - getX();
                    } else if (targetX > (xUpperBound)) {
                        // 右侧越界，停在最右侧
                        deltaX = (parentWidth - getWidth()) - getX();
                    }

                    if (targetY < 0) {
                        // 顶部越界，停在顶部
                        deltaY = 0 - getY();
                    } else if (targetY > yUpperBound) {
                        // 底部越界，停在底部
                        deltaY = (parentHeight - getHeight()) - getY();
                    }
                    setTranslationX(originalTranslationX + deltaX);
                    setTranslationY(originalTranslationY + deltaY);

                    // Updated only after a real move, so small motions are measured from the press
                    // point.
                    lastX = rawX;
                    lastY = rawY;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    // For a tap, the pressed state is left to super.onTouchEvent.
                    setPressed(false);
                }

                if (isDragging()) {
                    float targetTranslationX;
                    // Translation is relative to the layout position: left-aligned, 0 is the left
                    // edge and parentWidth - width the right; right-aligned, 0 is the right edge
                    // and width - parentWidth the left. Example: parent 1080, width 200,
                    // left-aligned, release at x 700 animates to 880.
                    if (rawX >= parentWidth / 2) {
                        // 靠近右边
                        if (!alignedRight) {
                            targetTranslationX = parentWidth - getWidth();
                        } else {
                            targetTranslationX = 0;
                        }
                    } else {
                        if (!alignedRight) {
                            targetTranslationX = 0;
                        } else {
                            targetTranslationX = getWidth() - parentWidth;
                        }
                    }

                    ObjectAnimator transXObj = ObjectAnimator.ofFloat(this,
                            "translationX", new float[]{getTranslationX(), targetTranslationX});

                    transXObj.setInterpolator(new DecelerateInterpolator());
                    transXObj.setDuration(300);
                    transXObj.start();

                    if (moveListener != null) {
                        // Sent when the animation starts, with X passed as 0 and Y as the
                        // translation set by the last move.
                        moveListener.onMove(0, getTranslationY());
                    }
                }
                break;
            }

            default:
                break;
        }
        // Consuming the event during a drag keeps super from treating the release as a click.
        return isDragging() || super.onTouchEvent(event);
    }

    private boolean isDragging() {
        return dragging;
    }

    public void setFloatBitmapFile(File file) {
        // Loaded at iconSize pixels square, converted from 56 dp in init.
        ImageLoader.with(getContext()).load(file).resize(iconSize, iconSize).into(floatImage);
    }

    public void setFloatText(CharSequence text) {
        floatText.setText(text);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) params;
            if (fp.gravity == Gravity.RIGHT || fp.gravity == Gravity.END) {
                alignedRight = true;
            }
        }
    }

    public interface OnMoveListener {
        void onMove(float tx, float ty);
    }

    public OnMoveListener moveListener;

    public void setOnMoveListener(OnMoveListener listener) {
        this.moveListener = listener;
    }
}
