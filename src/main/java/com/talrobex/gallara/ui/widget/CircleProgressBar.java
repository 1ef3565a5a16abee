/*
 * Custom view that draws a progress ring. update stores a clamped angle and a label in volatile
 * fields and posts a redraw. onDraw reads those fields to paint the full grey track, the coloured
 * arc over it and the centred text. The paints and the oval are built once and reused on every
 * draw.
 */
package com.talrobex.gallara.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talrobex.gallara.R;

/**
 * A ring with a swept arc of the given angle from 12 o'clock, clockwise, and an optional label
 * in its centre. {@link #update(int, String)} may be called from any thread.
 */
public class CircleProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Written by update on any thread and read by onDraw on the UI thread; volatile makes each new
     * value visible there.
     */
    private volatile int angle;
    private volatile String text = "";

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.color_CCCCCC));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.color_0058ff));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
        textPaint.setColor(ContextCompat.getColor(context, R.color.color_4F4F4F));
    }

    /**
     * Sets the swept angle, clamped to 0..360, and the centre label (null shows none).
     */
    public void update(int angle, String text) {
        this.angle = Math.max(0, Math.min(360, angle));
        this.text = text == null ? "" : text;
        // Unlike invalidate, postInvalidate may be called off the UI thread; it schedules onDraw
        // on that thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half its width keeps the ring inside
        // the padded bounds. For example, a 3 dp stroke at density 3 is 9 px wide, giving a 4.5 px
        // inset.
        float inset = trackPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(oval, trackPaint);
        if (angle > 0) {
            // Android measures angles clockwise from 3 o'clock, so -90 is 12 o'clock; an angle of
            // 90 sweeps to 3 o'clock.
            canvas.drawArc(oval, -90, angle, false, arcPaint);
        }
        if (!text.isEmpty()) {
            // ascent is negative and descent positive, so subtracting their mean from the centre
            // puts the text's vertical middle on the ring's centre line.
            float y = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, oval.centerX(), y, textPaint);
        }
    }
}
