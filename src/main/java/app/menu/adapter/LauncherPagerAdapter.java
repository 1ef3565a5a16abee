/*
 * Splits one flat list of apps into pages of columns times rows entries, each page a DragGridView
 * inflated from grid_view_folder with its own FolderAppAdapter. Grids are cached by page number in
 * gridViews and reused: destroyItem only takes a grid out of the container, and instantiateItem
 * puts the cached grid back after handing it that page's slice. setApps decides whether every page
 * must be rebuilt: when the app count changes it empties the cache and sets dataChanged, which
 * makes getItemPosition return POSITION_NONE so that ViewPager recreates all pages. Click and drag
 * listeners are attached only when a grid is first created.
 */
package app.menu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.viewpager.widget.PagerAdapter;

import com.talrobex.gallara.R;
import com.talrobex.gallara.zenberia.model.AppItemModel;
import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;
import com.talrobex.gallara.ui.widget.DragGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Launcher分页适配器
 *
 */
public class LauncherPagerAdapter extends PagerAdapter {

    public static final String PAGER_LOG_TAG = "LauncherPagerAdapter";

    public AdapterView.OnItemClickListener itemClickListener;
    public DragGridView.DragListener dragMoveListener;
    public Context context;
    /**
     * 4 columns and 3 rows give 12 apps per page unless setColumns changes the columns.
     */
    public int columns = 4;
    public int rows = 3;
    public ArrayList<AppItemModel> apps = new ArrayList<>();

    public LayoutInflater inflater;
    public HashMap<Integer, DragGridView> gridViews;
    public boolean dataChanged = false;

    public LauncherPagerAdapter(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        gridViews = new HashMap<>();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        if (apps == null || apps.size() == 0) {
            return 0;
        }
        // Rounds up so that a partly filled last page still counts: 13 apps with 12 per page give
        // 2 pages.
        return (int) Math.ceil(1.0 * apps.size() / (columns * rows));
    }

    @Override
    public int getItemPosition(Object object) {
        if (dataChanged) {
            // 刷新所有子项
            return POSITION_NONE;
        }
        // 不刷新
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DragGridView gridView;
        int allSize = apps.size();
        int fromIndex = getPageSize() * position;
        // End of the slice, capped at the list size. With 13 apps and 12 per page, page 1 gets
        // fromIndex 12 and toIndex 13, so a single app.
        int toIndex = allSize - fromIndex > getPageSize() ? (fromIndex + getPageSize()) : allSize ;
        List<AppItemModel> folderApps = apps.subList(fromIndex, toIndex);
        // A cached grid only gets the new slice and keeps the listeners it was created with, so
        // listeners changed later reach only grids made after the change.
        if (gridViews.containsKey(position)) {
            gridView = gridViews.get(position);
            ((FolderAppAdapter) gridView.getAdapter()).setApps(folderApps);
        } else {
            gridView = (DragGridView) inflater.inflate(R.layout.grid_view_folder, null);
            gridViews.put(position, gridView);
            // The page number doubles as the grid's view id.
            gridView.setId(position);
            FolderAppAdapter adapter = new FolderAppAdapter(context, folderApps);
            gridView.setAdapter(adapter);
            gridView.setOnItemLongClickListener(adapter);
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setDragMoveListener(dragMoveListener);
        }
        container.addView(gridView);
        return gridView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    public void setDragMoveListener(DragGridView.DragListener listener) {
        this.dragMoveListener = listener;
    }

    public void setApps(List<AppItemModel> apps) {
        //条目数与上次不同时，丢弃缓存的页面并全部重建
        dataChanged = apps == null || apps.size() != this.apps.size();
        // dataChanged stays set until the next setApps and also suppresses unforced refreshPage.
        // When the count is unchanged, cached grids are kept and each gets its new slice here.
        if (dataChanged) {
            // With the cache emptied, the page loop below touches no grid, so every page is built
            // fresh by instantiateItem.
            gridViews.clear();
        }
        this.apps.clear();
        if (apps != null && !apps.isEmpty()) {
            this.apps.addAll(apps);
        }
        for (Integer page : gridViews.keySet()) {
            // Same slice bounds as in instantiateItem; Math.min keeps the last page within the
            // list.
            int fromIndex = getPageSize() * page;
            ((FolderAppAdapter) gridViews.get(page).getAdapter()).setApps(this.apps.subList(fromIndex, Math.min(fromIndex + getPageSize(), this.apps.size())));
        }
        this.notifyDataSetChanged();
    }

    public void refreshPageForApp(int page, NewAppAddItemModel model) {
        if (model == null) {
            return;
        }
        int size = apps.size();
        for (int i = 0; i < size; i++) {
            AppItemModel appItemModel = apps.get(i);
            // A match anywhere in the list forces a refresh of the given page, even if the app
            // sits on another page; nothing happens when no app matches.
            if (TextUtils.equals(model.packageName, appItemModel.pkgName)) {
                refreshPageIfNeeded(page, true);
                break;
            }
        }
    }

    public void refreshPage(int position) {
        refreshPageIfNeeded(position, false);
    }

    public void refreshPageIfNeeded(int position, boolean force) {

        // Without force, a pending full rebuild (dataChanged) skips the single-page refresh, while
        // force refreshes the cached grid regardless. A page with no cached grid is ignored.
        if ((!dataChanged) || force) {
            DragGridView gridView = gridViews.get(position);
            if (gridView != null) {
                FolderAppAdapter adapter = (FolderAppAdapter) gridView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        }
    }

    public int getPageSize() {
        return columns * rows;
    }

    public int getAppIndex(int page, int index) {
        int pageSize = getPageSize();
        // Converts a page and an in-page index to a position in apps: page 2, index 5 with 12 per
        // page gives 29. A page of 0 or less returns the index as it is.
        return page <= 0 ? index : page * pageSize + index;
    }
}
