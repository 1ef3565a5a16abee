/*
 * Keeps a lazily built list of recommended package names and a matching list of AppItemModel
 * entries for the ones installed on the device. Names come from a saved object file, or
 * defaultPkgNames when the file gives no usable list, with duplicates dropped. getRecommendItems
 * turns each installed name into a model marked isRecommend. saveRecommendPkgs writes a new name
 * list in the background, swaps the in-memory names and clears the items, so the next
 * getRecommendItems rebuilds them. Wherever both locks are held, appItems is taken before
 * pkgNames.
 */
package app.zenberia;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util.AppContext;
import app.util.AppUtils;
import app.util.ThreadUtils;
import app.util2.ObjectFileUtils;

import com.talrobex.gallara.zenberia.model.AppItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RecommendAppManager {
    private static final String CONFIG_FILE_NAME = "server_recommend_apps.cfg";
    /**
     * Fallback names, used when the config file yields no non-empty list of strings.
     */
    private static final List<String> defaultPkgNames = new ArrayList<>();
    private static volatile RecommendAppManager instance = null;
    /**
     * Models for recommended packages found installed. Empty means not built yet. Callers get this
     * live list, not a copy.
     */
    private final List<AppItemModel> appItems = new ArrayList<>();
    /**
     * Recommended package names in order. Empty means not loaded yet. Its order drives the sort in
     * addRecommendApp.
     */
    private final List<String> pkgNames = new ArrayList<>();
    private static final int recommendLimit = 11;

    private Context context = AppContext.getContext();

    public static RecommendAppManager getInstance() {
        if (null == instance) {
            synchronized (RecommendAppManager.class) {
                if (null == instance) {
                    instance = new RecommendAppManager();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the built items and makes sure names are loaded, so the next getRecommendItems
     * rebuilds from the current names. It takes appItems before pkgNames, the same order
     * getRecommendItems uses.
     */
    private void reload() {
        synchronized (appItems) {
            if (appItems.size() > 0) {
                appItems.clear();
            }
            getRecommendPkgs();
        }
    }

    public boolean containsApp(String pkg) {
        // Called outside the lock. It may fill appItems as a side effect, and items is always the
        // same list object as appItems.
        List<AppItemModel> items = getRecommendItems();
        synchronized (appItems) {
            if (items.isEmpty()) {
                return false;
            }
            for (AppItemModel app : items) {
                if (TextUtils.equals(app.pkgName, pkg)) {
                    return true;
                }

            }
            return false;
        }

    }

    /**
     * Adds a model for pkg only when pkg is among the recommended names and not yet among the
     * items. If the item list is still empty, nothing is added, since the next getRecommendItems
     * builds it from the names. The sort still runs.
     */
    public void addRecommendApp(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        List<String> pkgNames = getRecommendPkgs();
        boolean containsPkg = pkgNames.contains(pkg);
        boolean containsApp = containsApp(pkg);
        if (containsPkg && !containsApp) {
            synchronized (appItems) {
                if (appItems.size() > 0) {
                    AppItemModel appItem = new AppItemModel(pkg, false, 0);
                    appItem.isRecommend = true;
                    appItems.add(appItem);
                }
                // Keep items in the order of the recommended package list
                Collections.sort(appItems, new Comparator<AppItemModel>() {
                    @Override
                    public int compare(AppItemModel o1, AppItemModel o2) {
                        // Ranks each item by its position in pkgNames. With names [x, y, z], x
                        // gives 0 and y gives 1, so x sorts first. A package absent from pkgNames
                        // gives -1 and sorts ahead of all listed ones.
                        return (RecommendAppManager.this.pkgNames.indexOf(o1.pkgName)
                                - RecommendAppManager.this.pkgNames.indexOf(o2.pkgName));
                    }
                });

            }
        }

    }

    /**
     * Removes only the first item with this name. The name list is untouched, so a reload through
     * saveRecommendPkgs brings the item back if the package is installed.
     */
    public void removeApp(String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        synchronized (appItems) {
            if (appItems.size() > 0) {
                Iterator<AppItemModel> iterator = appItems.iterator();
                while (iterator.hasNext()) {
                    if (TextUtils.equals(iterator.next().pkgName, pkg)) {
                        iterator.remove();
                        return;
                    }
                }
            }
        }
    }

    @NonNull
    public List<AppItemModel> getRecommendItems() {
        synchronized (appItems) {
            // A non-empty list is returned as is. Packages installed after the first build appear
            // only through addRecommendApp or a reload.
            if (appItems.size() > 0) {
                return appItems;
            }
            List<String> pkgNames = getRecommendPkgs();
            synchronized (this.pkgNames) {
                for (String pkgName : pkgNames) {
                    // Uninstalled names get no model, but they keep their place in pkgNames for
                    // sorting.
                    if (!AppUtils.isPackageInstalled(pkgName)) {
                        continue;
                    }
                    AppItemModel appItem = new AppItemModel(pkgName, false, 0);
                    appItem.isRecommend = true;

                    appItems.add(appItem);

                }
            }
        }
        return appItems;
    }

    @NonNull
    public List<String> getRecommendPkgs() {

        // First check is under the lock. The file read below runs outside it, so slow I/O does not
        // block other users of pkgNames.
        synchronized (pkgNames) {
            if (pkgNames.size() > 0) {
                return pkgNames;
            }
        }

        List<String> loadedPkgs = defaultPkgNames;
        Object loadedObject = ObjectFileUtils.loadObject(context, CONFIG_FILE_NAME);
        // Only a non-empty List whose first element is a String is accepted. A loaded empty list
        // also falls back to defaultPkgNames.
        if (isStringList(loadedObject)) {
            List<String> temLists = (List<String>) loadedObject;
            if (temLists != null && !temLists.isEmpty()) {
                loadedPkgs = temLists;
            }
        }

        synchronized (pkgNames) {
            // Another thread may have filled the list meanwhile.
            if (pkgNames.isEmpty()) {
                this.pkgNames.addAll(removeDuplicates(loadedPkgs));
            }
        }

        // Returns the live list, which saveRecommendPkgs later clears and refills.
        return this.pkgNames;
    }



    /**
     * Keeps the first occurrence of each name in order, so [a, b, a, c] becomes [a, b, c]. Because
     * of contains, the cost grows with the square of the list size.
     */
    public List<String> removeDuplicates(List<String> list){
        List<String> newList = new ArrayList<>();
        for(int i = 0; i < list.size(); i ++){
            if(!newList.contains(list.get(i))){
                newList.add(list.get(i));
            }
        }
        return newList;
    }

    /**
     * The file write is queued in the background, while the in-memory list changes at once, so the
     * two may finish in either order. A null list is still handed to saveObject but leaves memory
     * untouched and skips reload. Names are copied as given, without removeDuplicates.
     */
    public void saveRecommendPkgs(final List<String> pkgs) {

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                ObjectFileUtils.saveObject(context, CONFIG_FILE_NAME, pkgs);
            }
        });

        if (pkgs != null) {
            synchronized (pkgNames) {
                pkgNames.clear();
                pkgNames.addAll(pkgs);
            }
        } else {
            return;
        }
        reload();
    }

    /**
     * Only the first element is checked, so a list such as ["a", 5] passes.
     */
    private boolean isStringList(Object object) {
        if (null == object) {
            return false;
        }
        if (!(object instanceof List)) {
            return false;
        }
        List<Object> itemObjects = (List<Object>) object;
        if (itemObjects.isEmpty()) {
            return false;
        }
        if (!(itemObjects.get(0) instanceof String)) {
            return false;
        }
        return true;
    }
}
