/*
 * Adds spacing around RecyclerView items: every item gets the dp spacing, converted once to
 * pixels, on its left, right and bottom and none on top. Two neighbours side by side therefore end
 * up twice the spacing apart.
 */
package app.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;

/**
 * 项目之间的间隔
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    public int spacing;

    public SpacingDecoration(Context context, int dpSpacing) {
        spacing = DensityUtils.dpToPx(context, dpSpacing);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(spacing, 0, spacing, spacing);
    }
}
