/*
 * A ConstraintLayout subclass whose three constructors each pass the context and any attributes on
 * to init.
 */
package com.talrobex.gallara.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public class GameBoastCard extends ConstraintLayout {

    private RelativeLayout contentLayout;
    private Button actionButton;

    public GameBoastCard(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public GameBoastCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public GameBoastCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The body is empty, so the card acts as a plain ConstraintLayout and contentLayout and
     * actionButton are left null.
     */
    private void init(Context context, AttributeSet attrs) {
    }
}
