/*
 * Clips the image to a shape whose top corners curve with a radius of 15 canvas pixels and whose
 * bottom corners stay square, using the size recorded at the last layout.
 */
package com.talrobex.gallara.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that clips its drawing to a path with rounded top corners.
 */
public class RoundImageView extends AppCompatImageView {

    /**
     * Copied from getWidth and getHeight in onLayout; both stay 0 until the first layout, so
     * onDraw skips the clip until then.
     */
    public float width, height;

    public RoundImageView(Context context) {
        this(context, null);
        initLayerType(context, null);
    }


    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initLayerType(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayerType(context, attrs);
    }

    private void initLayerType(Context context, AttributeSet attrs) {
        // Clipping to a path on a hardware-accelerated canvas needs API 18, so older versions draw
        // this view in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Each corner is a quadratic curve with the corner point as control; with dipCorner at 0
        // the bottom curves collapse to points and leave square corners.
        if (width >= 12.0F && height > 12.0F) {
            float dipRadius = 15;
            float dipCorner = 0;
            Path path = new Path();
            path.moveTo(dipRadius, 0);
            path.lineTo(width - dipRadius, 0);
            path.quadTo(width, 0, width, dipRadius);
            path.lineTo(width, height - dipCorner);
            path.quadTo(width, height, width - dipCorner, height);
            path.lineTo(dipCorner, height);
            path.quadTo(0, height, 0, height - dipCorner);
            path.lineTo(0, dipRadius);
            path.quadTo(0, 0, dipRadius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }
}
