/*
 * Base RecyclerView adapter that owns a list of items, replaced as a whole by update, and
 * remembers the RecyclerView it is attached to so that subclasses can look up holders. getItem
 * returns null for an out-of-range position instead of throwing.
 */
package app.menu.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public List<T> items = new ArrayList<>();

    public RecyclerView recyclerView;

    public T getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the item id.
        return i;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared on detach so the adapter does not hold a view it is no longer shown in.
        this.recyclerView = null;
    }

    public void update(List<T> datas) {
        items.clear();
        if (datas != null && !datas.isEmpty()) {
            // A null or empty list leaves the adapter empty; entries are copied into the adapter's
            // own list, so adding to or removing from the passed list later has no effect here.
            items.addAll(datas);
        }
        notifyDataSetChanged();
    }
}
