/*
 * Draws a one-time tutorial overlay over MainActivity: a translucent black layer holding copies of
 * the recommended-app item and the boost card. The copies sit at the real views' screen positions,
 * each with a step caption above it, and a start button sits at the bottom. show reads the real
 * views' coordinates, so both must already be laid out, and it marks the guide as shown in
 * AppSettings. Any tap on the overlay hides it, and isShowing reports whether it is still visible.
 */
package app.guide;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DensityUtils;
import app.zenberia.AppSettings;

import com.talrobex.gallara.MainActivity;
import com.talrobex.gallara.R;
import com.talrobex.gallara.ui.widget.RecommedDownAppItem;

public class GuideOverlay {

    public RelativeLayout overlay;

    public void show(MainActivity activity) {
        overlay = new RelativeLayout(activity);
        // Clickable so taps do not fall through to the screen below.
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> dismiss(activity));
        // Alpha 190 of 255 gives roughly 75% opaque black.
        overlay.setBackgroundColor(Color.argb(190, 0, 0, 0));
        View first = activity.findViewById(R.id.recommend_app);
        int[] location = new int[2];
        first.getLocationOnScreen(location);
        int statusBarHeight = DensityUtils.getStatusBarHeight(activity, first);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        RecommedDownAppItem recommedDownAppItem = new RecommedDownAppItem(activity);
        recommedDownAppItem.findViewById(R.id.action_button).setBackgroundResource(R.drawable.bg_add_clone_enable);
        fillAppItem(recommedDownAppItem);
        // The left x is reused as the right margin, so the copy matches the original's width when
        // its side gaps are equal.
        layoutParams.leftMargin = location[0];
        layoutParams.rightMargin = location[0];
        // Screen coordinates include the status bar, but the overlay sits in the content frame, so
        // that height is subtracted. Example: a view at y=400 with a 60px status bar gets
        // topMargin 340.
        layoutParams.topMargin = location[1] - statusBarHeight;
        recommedDownAppItem.setId(R.id.guide_first_view);
        recommedDownAppItem.setLayoutParams(layoutParams);
        recommedDownAppItem.findViewById(R.id.root).setBackgroundResource(R.drawable.bg_guide_top);
        TextView addGameTips = new TextView(activity);
        addGameTips.setTextColor(Color.WHITE);
        addGameTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addGameTips.setText("第一步:添加游戏");
        RelativeLayout.LayoutParams addGameParams = new RelativeLayout.LayoutParams(-2, -2);
        // The caption sits 36dp above the copied item.
        addGameParams.topMargin = location[1] - statusBarHeight - DensityUtils.dpToPx(activity, 36);
        addGameParams.leftMargin = location[0];
        addGameTips.setLayoutParams(addGameParams);
        // boostCard
        View boostCard = activity.findViewById(R.id.view_boost_card);
        // location is overwritten here, so the boost card, its caption and the start button
        // margins all use the boost card's position.
        boostCard.getLocationOnScreen(location);
        // Inflated with no parent, so its layout params are set explicitly below.
        View boostCardCopy = LayoutInflater.from(activity).inflate(R.layout.game_boast_card, null);
        RelativeLayout.LayoutParams boostCardParams = new RelativeLayout.LayoutParams(-1, -2);
        boostCardParams.leftMargin = location[0];
        boostCardParams.rightMargin = location[0];
        boostCardParams.topMargin = location[1] - statusBarHeight;
        boostCardCopy.setLayoutParams(boostCardParams);
        boostCardCopy.setBackgroundResource(R.drawable.bg_guide_bottom);
        boostCardCopy.findViewById(R.id.tv_connect_state).setActivated(true);
        TextView startBoostTips = new TextView(activity);
        startBoostTips.setTextColor(Color.WHITE);
        startBoostTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        startBoostTips.setText("第二步:开启加速");
        RelativeLayout.LayoutParams startBoostTipsParams = new RelativeLayout.LayoutParams(-2, -2);
        startBoostTipsParams.topMargin = location[1] - statusBarHeight - DensityUtils.dpToPx(activity, 36);
        startBoostTipsParams.leftMargin = location[0];
        startBoostTips.setLayoutParams(startBoostTipsParams);
        // start button
        TextView startButton = new TextView(activity);
        startButton.setText("开始");
        startButton.setTextColor(Color.WHITE);
        startButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        startButton.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams startButtonParams = new RelativeLayout.LayoutParams(-1, -2);
        // Pinned to the overlay's bottom, with side margins taken from the boost card's x.
        startButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        startButtonParams.leftMargin = location[0];
        startButtonParams.rightMargin = location[0];
        startButton.setLayoutParams(startButtonParams);
        startButton.setPadding(0, DensityUtils.dpToPx(activity, 12), 0, DensityUtils.dpToPx(activity, 12));
        startButton.setBackgroundResource(R.drawable.bg_round_green);
        overlay.addView(recommedDownAppItem);
        overlay.addView(addGameTips);
        overlay.addView(boostCardCopy);
        overlay.addView(startBoostTips);
        overlay.addView(startButton);
        // Adds the overlay to the window's content frame on top of the existing views, filling it.
        activity.getWindow().addContentView(overlay, new RelativeLayout.LayoutParams(-1, -1));
        // Runs as soon as the overlay is added, so the guide counts as shown even if it is
        // dismissed at once.
        AppSettings.disableShowGuide();
    }

    /**
     * Fills the copy with fixed sample content: an icon, a name, a five-star rating in place of
     * the state text, and an add label.
     */
    private void fillAppItem(RecommedDownAppItem item) {
        ((ImageView)item.findViewById(R.id.app_icon)).setImageResource(R.drawable.icon_lol);
        ((TextView)item.findViewById(R.id.app_name)).setText("Wild Rift");
        item.findViewById(R.id.app_state).setVisibility(View.INVISIBLE);
        RatingBar ratingBar = item.findViewById(R.id.five_start);
        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.setRating(5);
        ((TextView)item.findViewById(R.id.action_button)).setText("添加");
    }

    public boolean isShowing() {
        return overlay != null && overlay.getVisibility() == View.VISIBLE;
    }

    /**
     * Only hides the overlay. It stays in the view tree and in the field, and a later show adds
     * another overlay.
     */
    public void dismiss(MainActivity activity) {
        if (overlay != null)
            overlay.setVisibility(View.GONE);
    }
}
