/*
 * Grid adapter for one page of app icons, each drawn by a LauncherItemView and kept in the
 * adapter's own list of AppItemModel entries. It plugs into DragGridView as the drag adapter. A
 * long press on any entry except the add symbol asks the grid to start a delayed drag,
 * onDragStarted takes the dragged app out of the list, setHighlightPosition hides one cell and
 * onItemSwap moves an entry to a new slot. Each bind also looks up a recommended app for the entry
 * through RecommendAppManager and passes it to the view when one is found.
 */
package app.menu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import app.recommend.RecommendAppManager;

import com.talrobex.gallara.zenberia.model.AppItemModel;
import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;
import com.talrobex.gallara.ui.widget.DragGridView;
import com.talrobex.gallara.ui.widget.LauncherItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件夹内部应用
 */
public class FolderAppAdapter extends BaseAdapter implements DragGridView.DragGridAdapter, AdapterView.OnItemLongClickListener {

    public ArrayList<AppItemModel> apps = new ArrayList<>();
    public Context context;

    /**
     * -1 matches no position, so every cell is visible.
     */
    public int dragPosition = -1; //highlight position

    public FolderAppAdapter(Context context) {
        this.context = context;
    }

    public FolderAppAdapter(Context context, List<AppItemModel> apps) {
        this.context = context;
        // Entries are copied into this adapter's own list, so a subList view handed in by
        // LauncherPagerAdapter is not kept.
        this.apps.addAll(apps);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItemViewHolder holder;
        // Rows are recycled: a new LauncherItemView and holder are made only when there is no view
        // to reuse, and the holder travels in the view's tag.
        if (convertView == null) {
            convertView = new LauncherItemView(context);
            holder = new AppItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AppItemViewHolder) convertView.getTag();
        }
        holder.bind(position);

        //add logic to hide origin item
        if (position == dragPosition) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= apps.size()) {
            return false;
        }
        AppItemModel item = apps.get(position);
        // The add-symbol tile cannot be dragged; returning false leaves the long press unconsumed.
        if (item.isAddSymbol) {
            return false;
        }
        if (parent instanceof DragGridView) {
            ((DragGridView) parent).startDragDelayed();
        }
        return true;
    }

    public void setApps(List<AppItemModel> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        this.notifyDataSetChanged();
    }

    @Override
    public void onItemSwap(int srcPos, int dstPos) {
        // Moves the entry at srcPos to dstPos by swapping it one step at a time, so the entries in
        // between shift by one. E.g. [A,B,C,D] with srcPos 0 and dstPos 2 becomes [B,A,C,D] and
        // then [B,C,A,D]. A dstPos outside the list does nothing.
        if (dstPos >= apps.size() ||
                dstPos < 0) {
            return;
        }

        AppItemModel row = apps.get(srcPos);
        if (srcPos < dstPos) {
            int i = srcPos;
            while (i < dstPos) {
                Collections.swap(apps, i, i + 1);
                i++;
            }
        } else if (srcPos > dstPos) {
            int i = srcPos;
            while (i > dstPos) {
                Collections.swap(apps, i, i - 1);
                i--;
            }
        }
        apps.set(dstPos, row);
    }

    @Override
    public void setHighlightPosition(int position) {
        this.dragPosition = position;
        this.notifyDataSetChanged();
    }

    @Override
    public void onDragStarted(int position) {
        // The dragged entry leaves the list, and the grid redraws without it.
        if (apps != null && position < apps.size()) {
            apps.remove(position);
            this.notifyDataSetChanged();
        }
    }

    public final class AppItemViewHolder {
        public LauncherItemView itemView;

        public AppItemViewHolder(View itemView) {
            if (!(itemView instanceof LauncherItemView)) {
                throw new IllegalStateException("view must be LauncherItemView");
            }
            this.itemView = (LauncherItemView) itemView;
        }

        public void bind(int position) {
            AppItemModel model = apps.get(position);
            itemView.setData(model);
            //设置精选的应用
            NewAppAddItemModel featuredApp = RecommendAppManager.getInstance().getFeaturedApp();
            // The featured app is used only when its package matches this entry; otherwise the
            // entry's own package is looked up in the recommended list, and if neither lookup
            // finds an app, setNewAppItem is not called.
            if (featuredApp == null || !TextUtils.equals(featuredApp.packageName, model.pkgName)) {
                featuredApp = RecommendAppManager.getInstance().findAppInList(model.getPackageName());
            }
            if (featuredApp != null) {
                itemView.setNewAppItem(featuredApp);
            }
        }
    }
}
