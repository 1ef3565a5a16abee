/*
 * Lists NewAppAddItemModel entries, each drawn by a RecommedDownAppItem view built in code, using
 * the item list and RecyclerView reference kept by BaseListAdapter. A tap on a row's action
 * control goes to the OnActionClickListener with the row position, its item and an action type
 * that ItemActionHelper works out from the item. updateItem refreshes one row in place: it finds
 * the stored item with the same package name, uses that item's index as the adapter position and
 * rebinds the visible holder with the new data, without touching the item list or calling notify.
 */
package app.menu.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ItemActionHelper;
import app.util2.inject.ViewInjector;

import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;
import com.talrobex.gallara.ui.widget.RecommedDownAppItem;

public class AppRecommendAdapter extends BaseListAdapter<NewAppAddItemModel, AppRecommendAdapter.RecommendViewHolder> {
    /**
     * Read when a click happens, not at bind time, so setting or clearing it applies to rows that
     * are already bound.
     */
    public OnActionClickListener<NewAppAddItemModel> itemClickListener;

    public void setOnActionListener(OnActionClickListener<NewAppAddItemModel> listener) {
        this.itemClickListener = listener;
    }

    @Override
    @NonNull
    public RecommendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecommedDownAppItem itemView = new RecommedDownAppItem(parent.getContext());
        // Views created in code have no layout params; these make each row fill the list's width
        // and wrap its content's height.
        if (itemView.getLayoutParams() == null) {
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new RecommendViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecommendViewHolder holder, final int position) {
        final NewAppAddItemModel item = getItem(position);
        RecommendViewHolder.getItemView(holder)
                .setOnActionClickListener(view -> {
                    if (itemClickListener != null) {
                        itemClickListener.onAction(position, item, ItemActionHelper.getActionType(item));
                    }
                });
        RecommendViewHolder.bindItem(holder,getItem(position));
    }

    public void updateItem(NewAppAddItemModel item) {
        // Without an attached RecyclerView there are no holders to update.
        if (recyclerView == null) {
            return;
        }
        if (item == null) {
            return;
        }
        final NewAppAddItemModel newAppAddItemModel = findItemByPackage(item.packageName);
        if (newAppAddItemModel == null) {
            return;
        }
        // Relies on the stored item's index field matching its adapter position. The holder is
        // null when that row is not currently laid out, and then nothing changes.
        RecommendViewHolder holder = (RecommendViewHolder) recyclerView.findViewHolderForAdapterPosition(newAppAddItemModel.index);
        if (holder == null) {
            return;
        }
        // Only the view is updated and the list still holds the old model, so the row shows the
        // old data again once it is rebound on scroll or a data change.
        RecommendViewHolder.bindItem(holder, item);
    }

    private NewAppAddItemModel findItemByPackage(String pkgName) {
        for (int i = 0; i < getItemCount(); i++) {
            NewAppAddItemModel item = getItem(i);
            if (item == null) {
                continue;
            }
            // The first match wins; null items are skipped.
            if (TextUtils.equals(pkgName, item.packageName)) {
                return item;
            }
        }
        return null;
    }

    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        public RecommedDownAppItem itemView;

        public RecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = (RecommedDownAppItem) itemView;
            ViewInjector.inject(this, itemView);
        }

        public static RecommedDownAppItem getItemView(RecommendViewHolder holder) {
            return holder.itemView;
        }

        public static void bindItem(RecommendViewHolder holder, NewAppAddItemModel item) {
            holder.bindModel(item);
        }

        private void bindModel(NewAppAddItemModel item) {
            itemView.bindModel(item);
        }
    }

    /**
     * 列表项操作按钮的点击回调
     */
    public interface OnActionClickListener<T> {

        int ACTION_START = 0;
        int ACTION_ADD = 1;
        int ACTION_PAUSE = 2;
        int ACTION_RESUME = 3;
        int ACTION_INSTALL = 4;

        void onAction(int position, T item, int type);
    }


}
