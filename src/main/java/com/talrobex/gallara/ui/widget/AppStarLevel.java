package com.talrobex.gallara.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.talrobex.gallara.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of five star images inflated from layout_star. setStarLever fills the leading stars with
 * icon_star_y and empties the rest.
 */
public class AppStarLevel extends ConstraintLayout {

    public List<ImageView> starViews = new ArrayList<>(5);

    public AppStarLevel(@NonNull Context context) {
        super(context);
        initViews(context, null);
    }

    public AppStarLevel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public AppStarLevel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_star, this);
        // The list order must run from iv_star_1 to iv_star_5, because setStarLever fills stars by
        // index from the start.
        starViews.add(findViewById(R.id.iv_star_1));
        starViews.add(findViewById(R.id.iv_star_2));
        starViews.add(findViewById(R.id.iv_star_3));
        starViews.add(findViewById(R.id.iv_star_4));
        starViews.add(findViewById(R.id.iv_star_5));
    }

    public void setStarLever(int level) {
        // A level above five is clamped to five, and zero or a negative level fills nothing. Stars
        // past the level are set back to the empty star of layout_star.
        if (level > starViews.size()) {
            level = starViews.size();
        }
        for (int i = 0; i < starViews.size(); i++) {
            starViews.get(i).setImageDrawable(getResources().getDrawable(i < level ? R.drawable.icon_star_y : android.R.drawable.btn_star_big_off));
        }
    }
}
