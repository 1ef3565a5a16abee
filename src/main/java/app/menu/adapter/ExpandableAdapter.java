/*
 * Maps the flat positions RecyclerView works with onto (group, child) pairs, recomputing them from
 * countChildren on every lookup rather than caching them. Subclasses supply the child counts, the
 * holders, and the binding for titles and children; the adapter picks the view type from the
 * position, creates the matching holder and binds it. Clicks on children reach one optional
 * listener with the group and child indexes current at click time.
 */
package app.menu.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over groups, each shown as a title row followed by its children. Item
 * positions are flattened: group 0's title, its children, group 1's title, and so on.
 */
public abstract class ExpandableAdapter<G, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The ordinals are the view types, 0 for titles and 1 for children, so reordering the
     * constants changes those ids.
     */
    public enum ItemType { GROUP_TITLE, CHILD }

    public interface OnChildClickListener<CVH> {
        void onChildClick(View itemView, CVH holder, int groupPosition, int childPosition);
    }

    /**
     * The adapter's own list, so later changes to the list passed in are not seen until update is
     * called.
     */
    private final List<G> groups = new ArrayList<>();
    private OnChildClickListener<CVH> childClickListener;

    public ExpandableAdapter(List<G> groups) {
        if (groups != null) {
            this.groups.addAll(groups);
        }
    }

    public abstract int countChildren(G group);

    @NonNull
    public abstract GVH createGroupViewHolder(ViewGroup parent);

    @NonNull
    public abstract CVH createChildViewHolder(ViewGroup parent);

    public abstract void bindGroupViewHolder(GVH vh, int groupPosition);

    public abstract void bindChildViewHolder(CVH vh, int groupPosition, int childPosition, boolean visible);

    public void update(List<G> newGroups) {
        groups.clear();
        if (newGroups != null) {
            groups.addAll(newGroups);
        }
        notifyDataSetChanged();
    }

    public G getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public void setOnChildClickListener(OnChildClickListener<CVH> listener) {
        this.childClickListener = listener;
    }

    /** {group, child} for a flat position; child is -1 for a group title. */
    private int[] locate(int position) {
        // Walks the groups, subtracting each title and then its children. With groups of 2 and 1
        // children, position 4 goes: group 0, p drops from 4 to 3 for the title, 3 is not below 2
        // so p becomes 1; group 1, p drops to 0 for the title, 0 is below 1, giving {1, 0}.
        // Position 3 gives {1, -1}.
        int p = position;
        for (int g = 0; g < groups.size(); g++) {
            if (p == 0) {
                return new int[]{g, -1};
            }
            p--;
            int n = countChildren(groups.get(g));
            if (p < n) {
                return new int[]{g, p};
            }
            p -= n;
        }
        // A position at or past getItemCount, or any position when there are no groups, ends here.
        throw new IndexOutOfBoundsException("position " + position);
    }

    public ItemType getItemType(int position) {
        return locate(position)[1] < 0 ? ItemType.GROUP_TITLE : ItemType.CHILD;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position).ordinal();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (G g : groups) {
            // Each group counts its title plus its children, so groups of 2 and 1 children give 3
            // + 2 = 5 items; a group with no children still shows its title.
            count += 1 + countChildren(g);
        }
        return count;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ItemType.GROUP_TITLE.ordinal()) {
            return createGroupViewHolder(parent);
        }
        return createChildViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            // The cast holds because onCreateViewHolder made a group holder for the same ordinal
            // that getItemViewType returned for this position.
            bindGroupViewHolder((GVH) holder, at[0]);
            return;
        }
        final CVH child = (CVH) holder;
        bindChildViewHolder(child, at[0], at[1], true);
        holder.itemView.setOnClickListener(v -> {
            // The position is read again at click time because items may have moved since binding;
            // a holder no longer in the adapter gives NO_POSITION and the click is dropped.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || childClickListener == null) {
                return;
            }
            int[] now = locate(pos);
            // If the current position now lands on a title, the listener is not called.
            if (now[1] >= 0) {
                childClickListener.onChildClick(v, child, now[0], now[1]);
            }
        });
    }
}
