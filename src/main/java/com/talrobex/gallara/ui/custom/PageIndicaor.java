/*
 * Dot indicator for a ViewPager. setViewPager moves the page-change listener to the new pager and
 * rebuilds the dots, and onPageSelected keeps the highlighted dot in step. selectPage moves the
 * pager itself. current holds the highlighted child index, or -1 when there is none, and each use
 * checks it against getChildCount so it stays valid across rebuilds.
 */
package com.talrobex.gallara.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.animation.BaseAnimator;
import app.animation.PageChangeListener;
import app.util.DensityUtils;

/**
 * Row of dots under the launcher pager: one dot per page, the current page's dot highlighted and
 * played with the indicator animator. reset() rebuilds the dots after the page count changes.
 */
public class PageIndicaor extends LinearLayout implements PageChangeListener {

    /**
     * Unselected dots are white with alpha 0x66, about 40% opaque; the selected one is opaque
     * white.
     */
    private static final int COLOR_NORMAL = Color.parseColor("#66FFFFFF");
    private static final int COLOR_SELECTED = Color.WHITE;

    private ViewPager viewPager;
    private Class<? extends BaseAnimator> animatorClass;
    private boolean loop;
    /**
     * Index of the highlighted dot, or -1 after a reset, so the first setCurrentItem is never
     * mistaken for a repeat.
     */
    private int current = -1;
    private final int dotSize;
    private final int dotMargin;

    public PageIndicaor(Context context) {
        this(context, null);
    }

    public PageIndicaor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Sizes are converted from dp to pixels once, at construction; for example, 6 dp is 18 px
        // on a screen with density 3.
        dotSize = DensityUtils.dpToPx(context, 6);
        dotMargin = DensityUtils.dpToPx(context, 4);
    }

    /** Whether moving past the last page wraps to the first (used by selectPage). */
    public PageIndicaor setLoop(boolean loop) {
        this.loop = loop;
        return this;
    }

    public PageIndicaor setIndicatorAnimator(Class<? extends BaseAnimator> animatorClass) {
        this.animatorClass = animatorClass;
        return this;
    }

    @Override
    public void setViewPager(ViewPager pager) {
        // Detaching from the old pager stops its page changes from moving this indicator's dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
        }
        reset();
    }

    /** Rebuilds one dot per page and marks the pager's current page. */
    public void reset() {
        removeAllViews();
        // current must be cleared along with the children, or setCurrentItem would skip a page
        // whose index equals the old one.
        current = -1;
        int count = getPageCount();
        // A single page needs no indicator.
        if (count <= 1) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(dotSize, dotSize);
            lp.leftMargin = dotMargin;
            lp.rightMargin = dotMargin;
            dot.setBackground(dotDrawable(COLOR_NORMAL));
            addView(dot, lp);
        }
        // viewPager is non-null here, because a null pager gives a count of 0 and returned above.
        setCurrentItem(viewPager.getCurrentItem());
    }

    private int getPageCount() {
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private static GradientDrawable dotDrawable(int color) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(color);
        return d;
    }

    @Override
    public void setCurrentItem(int pos) {
        // Out-of-range positions are ignored, which also covers the hidden, childless state;
        // repeating the current page does nothing.
        if (pos < 0 || pos >= getChildCount() || pos == current) {
            return;
        }
        if (current >= 0 && current < getChildCount()) {
            View old = getChildAt(current);
            old.setBackground(dotDrawable(COLOR_NORMAL));
            BaseAnimator.resetView(old);
        }
        current = pos;
        View dot = getChildAt(pos);
        dot.setBackground(dotDrawable(COLOR_SELECTED));
        if (animatorClass != null) {
            try {
                // A new animator is built by reflection on every selection, so no instance is
                // shared between dots.
                animatorClass.newInstance().play(dot);
            } catch (Exception ignored) {
                // An animator without a public no-argument constructor just isn't played.
            }
        }
    }

    @Override
    public void selectPage(ViewPager pager, int position) {
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        if (loop) {
            // Wraps in both directions. With 5 pages, 5 becomes 0 and -1 becomes ((-1 % 5) + 5) %
            // 5 = 4; adding count keeps Java's negative remainder in range.
            position = ((position % count) + count) % count;
        } else if (position < 0 || position >= count) {
            // Without loop, an out-of-range position leaves the pager where it is.
            return;
        }
        pager.setCurrentItem(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The pager reports the new page here, and setCurrentItem moves the highlight to it.
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
