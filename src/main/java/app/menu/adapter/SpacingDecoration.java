/*
 * Gives each RecyclerView item 20dp of space below it and no space above the first item.
 */
package app.menu.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DensityUtils;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = DensityUtils.dpToPx(parent.getContext(), 20);
        // Only the first item's top offset is set here, to 0dp; other items keep whatever top
        // offset the base call left.
        if(parent.getChildLayoutPosition(view) == 0){
            outRect.top = DensityUtils.dpToPx(parent.getContext(), 0);
        }
    }
}
