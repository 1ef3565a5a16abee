/*
 * A LinearLayout that, while shouldStealEvent is true (the default), takes every touch gesture
 * away from its children; clearing it through setShouldStealEvent restores LinearLayout's usual
 * interception.
 */
package com.talrobex.gallara.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import app.log.Logger;

public class AdLinearLayout extends LinearLayout {
    public boolean shouldStealEvent = true;

    public AdLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger.log("algerad", "onInterceptEvent", shouldStealEvent);
        // Returning true sends the rest of the gesture to this layout's own onTouchEvent.
        if (shouldStealEvent) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setShouldStealEvent(boolean shouldStealEvent) {
        this.shouldStealEvent = shouldStealEvent;
    }
}
