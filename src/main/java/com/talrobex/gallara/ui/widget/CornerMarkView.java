/*
 * Draws a coloured diagonal band across a corner with a line of text along it, styled from the
 * CornerMarkView XML attributes. The constructor reads the attributes before building the paints,
 * so the paints start with the XML colours and text size. onSizeChanged sets radius, which onDraw
 * needs: it fills the band with bgPaint, rotates the canvas about the centre by gravity, and
 * places the text either centred in the band or offset by textMargin. The setters update the
 * paints or text and invalidate to redraw.
 */
package com.talrobex.gallara.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.talrobex.gallara.R;

/**
 * 角标标记
 */
public class CornerMarkView extends View {

    /**
     * Values of gravity; onDraw turns the text by gravity quarter turns, and these two also get
     * flipped text placement.
     */
    private static final int RIGHT_TOP = 1;
    private static final int RIGHT_BOTTOM = 2;

    // 图标大小（等腰直角）
    public int cornerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    public int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());

    public int textColor = Color.WHITE;
    public int cornerColor = Color.RED;
    public String text = "";

    // 自动计算
    public int radius;

    // 四种角
    public int gravity;

    public Path path;
    public Paint bgPaint;
    public TextPaint textPaint;
    // 字体与角标的距离
    public int textMargin = -1;

    public CornerMarkView(Context context) {
        this(context, null);
    }

    public CornerMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Only attributes set in XML are visited, so the field defaults hold for the rest; the
        // array is recycled afterwards as TypedArray requires.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CornerMarkView, 0, 0);
        int indexCount = ta.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            // getIndex returns a position in R.styleable.CornerMarkView. A textMargin left at -1
            // means the text is centred automatically.
            int attr = ta.getIndex(i);
            if (attr == R.styleable.CornerMarkView_cornerGravity) {
                gravity = ta.getInt(attr, 0);
            } else if (attr == R.styleable.CornerMarkView_cornerSize) {
                cornerSize = ta.getDimensionPixelSize(attr, cornerSize);
            } else if (attr == R.styleable.CornerMarkView_cornerTextSize) {
                textSize = ta.getDimensionPixelSize(attr, textSize);
            } else if (attr == R.styleable.CornerMarkView_cornerTextColor) {
                textColor = ta.getColor(attr, textColor);
            } else if (attr == R.styleable.CornerMarkView_cornerText) {
                text = ta.getString(attr);
            } else if (attr == R.styleable.CornerMarkView_cornerColor) {
                cornerColor = ta.getColor(attr, cornerColor);
            } else if (attr == R.styleable.CornerMarkView_cornerTextMargin) {
                textMargin = ta.getDimensionPixelSize(attr, textMargin);
            }
        }
        ta.recycle();
    }

    private void initPaints() {
        path = new Path();
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(cornerColor);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    /**
     * Changes only the paint; unlike setCornerColorRes, it leaves the cornerColor field at its old
     * value.
     */
    public CornerMarkView setCornerColor(int color) {
        bgPaint.setColor(color);
        invalidate();
        return this;
    }

    public CornerMarkView setCornerColorRes(@ColorRes int colorId) {
        this.cornerColor = getResources().getColor(colorId);
        bgPaint.setColor(this.cornerColor);
        invalidate();
        return this;
    }

    public CornerMarkView setText(String text) {
        this.text = text;
        invalidate();
        return this;
    }

    public CornerMarkView setTextRes(@StringRes int textId) {
        this.text = getResources().getString(textId);
        invalidate();
        return this;
    }

    public CornerMarkView setTextPaintColor(int color) {
        textPaint.setColor(color);
        invalidate();
        return this;
    }

    public CornerMarkView setTextColorRes(@ColorRes int colorId) {
        this.textColor = getResources().getColor(colorId);
        textPaint.setColor(this.textColor);
        invalidate();
        return this;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(0, 0);
        // The band is capped at the radius; the clamp writes back to the field, so a larger size
        // set earlier is lost.
        if (cornerSize > radius)
            cornerSize = radius;
        path.reset();
        // With radius 60 and cornerSize 40 the outline is (0,120), (40,120), (120,40), (120,0),
        // closed along the diagonal, giving a band about 40 * sqrt(2) / 2 = 28 wide.
        path.moveTo(0, radius * 2);
        path.lineTo(cornerSize, radius * 2);
        path.lineTo(radius * 2, cornerSize);
        path.lineTo(radius * 2, 0);
        path.close();
        canvas.drawPath(path, bgPaint);
        // The origin moves to the centre, which lies on the band's closing diagonal, and turns by
        // gravity quarter turns plus 45 degrees.
        canvas.translate(radius, radius);
        canvas.rotate(gravity * 90);
        canvas.rotate(45);
        int tmpCornerSize = (int) ((Math.sqrt(2) / 2) * cornerSize);
        int textHeight =  (int) -(textPaint.ascent() + textPaint.descent());
        // Minus half the text width, which centres the text on the origin.
        int textWidth = (int) (-textPaint.measureText(text)) / 2;
        int textBaseline = 0;
        if (textMargin < 0) {
            if (cornerSize > radius) {
                cornerSize = radius;
            }
            // Centres the text across the band: textHeight 22 and cornerSize 40 give (int)(22 -
            // 28.28) / 2 = -6 / 2 = -3.
            textBaseline = (int) (textHeight + (-(Math.sqrt(2) / 2) * cornerSize)) / 2;
        } else {
            if (gravity == RIGHT_BOTTOM || gravity == RIGHT_TOP) {
                // With tmpCornerSize 28, textMargin 2 and ascent -30, center is 28 - 32 = -4,
                // below (28 - 22) / 2 = 3, so the baseline becomes the centred -3; otherwise it is
                // minus center.
                float center = tmpCornerSize - (textMargin - textPaint.ascent());
                int minTextBaseline = (tmpCornerSize - textHeight) / 2;
                if (center < minTextBaseline) {
                    textBaseline = -(tmpCornerSize - textHeight) / 2;
                } else {
                    textBaseline = (int) -(tmpCornerSize - (textMargin - textPaint.ascent()));
                }
            } else {
                // The margin is clamped between the descent and (tmpCornerSize - textHeight) / 2,
                // and the clamped value is stored back into textMargin.
                if (textMargin < textPaint.descent()) {
                    textMargin = (int) textPaint.descent();
                }
                int tMaxPadding = (tmpCornerSize - textHeight) / 2;
                if (textMargin > tMaxPadding) {
                    textMargin = tMaxPadding;
                }
                textBaseline = -textMargin;
            }
        }
        if (gravity == RIGHT_BOTTOM || gravity == RIGHT_TOP) {
            // The origin shifts across the band, and scale(-1, -1) then turns the canvas half a
            // turn before the text is drawn.
            canvas.translate(0, (float) (-(Math.sqrt(2) / 2) * cornerSize));
            canvas.scale(-1, -1);
        }
        canvas.drawText(text, textWidth, textBaseline, textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the shorter side, so a 120 by 100 view gets radius 50 and the mark fills the 100 by
        // 100 square at its top-left.
        radius = Math.min(w, h) / 2;
    }
}
