/*
 * Holds the launcher's ordered list of app items, usually ending in an add placeholder, and
 * implements ZenbeRiaView over it. refresh rebuilds the list from ZenbeRiaManager.
 * loadInstalledApps merges in apps reported per user by the callback and prunes items for users it
 * does not report. saveApps merges in models supplied by the caller. Each of these re-adds the
 * placeholder, and saveAppList writes installed items back through ZenbeRiaManager. getApps builds
 * a separate candidate list from RecommendAppManager and SystemInstalledAppManager without
 * touching appItems. Most mutators lock appItems, but getLaunchApps returns the live list, and
 * findApp, getAppItem and isAddSymbolAt read it without the lock.
 */
package app.zenberia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.log.Logger;
import app.util.AppUtils;
import app.virtual.helper.callback.Callback;
import app.config2.ChannelConfig;

import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.remote.InstalledAppInfo;
import com.talrobex.gallara.application.SuperBoostApplication;
import com.talrobex.gallara.zenberia.model.AppItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZenbeRiaAppList implements ZenbeRiaView {
    /**
     * Items in display order. When addAddSymbol adds the placeholder, it goes last. The positions
     * used by moveApp, renameApp and isAddSymbolAt index into this list.
     */
    private final List<AppItemModel> appItems = new ArrayList<>();
    /**
     * Only stored and read through setLoaded and isLoaded.
     */
    private volatile boolean loaded;

    private volatile static ZenbeRiaAppList instance ;

    public  static ZenbeRiaAppList getInstance() {
        if (instance == null) {
            synchronized (ZenbeRiaAppList.class) {
                if (instance == null) {
                    instance = new ZenbeRiaAppList();
                }
            }
        }
        return instance;
    }



    // Removes the trailing "add" placeholder item, if present
    private  void removeAddSymbol() {
        // The size check happens before the lock. Both callers in this class already hold
        // appItems, and the lock is reentrant.
        if (appItems.size() == 0) {
            return;
        }
        synchronized (appItems) {
            AppItemModel lastAppModel = appItems.get(appItems.size() - 1);
            // Only the last item is checked, so a placeholder elsewhere stays, for example one
            // that addItem appended an item behind.
            if (lastAppModel.isAddSymbol) {
                appItems.remove(lastAppModel);
            }
        }
    }

    /**
     * Appends the placeholder unless the boost channel is active or the last item already is a
     * placeholder, so repeated calls add at most one.
     */
    private void addAddSymbol() {
        synchronized (appItems) {
            if (ChannelConfig.isBoostChannel()) {
                return;
            }
            if (appItems.isEmpty() || !appItems.get(appItems.size() - 1).isAddSymbol) {
                AppItemModel addSymbolItem = new AppItemModel();
                addSymbolItem.isAddSymbol = true;
                addSymbolItem.pkgName = "";
                appItems.add(addSymbolItem);
            }
        }
    }
    @Override
    public void removeItem(final AppItemModel appItem) {
        if (appItem == null) {
            return;
        }
        synchronized (appItems) {
            if (appItems.contains(appItem)) {
                appItems.remove(appItem);
            }
        }
    }

    @Override
    public void refresh() {
        // The list is cleared here and refilled in a later locked block, so other threads can see
        // it empty in between.
        synchronized (appItems) {
            if (!appItems.isEmpty()) {
                appItems.clear();
            }
        }

        // Serial info is loaded before the list is read from ZenbeRiaManager.
        ZenbeRiaManager.getInstance().loadSerialInfo();
        List<AppItemModel> tempAppModels = ZenbeRiaManager.getInstance().getAppList();
        synchronized (appItems) {
            // The manager's list is appended without duplicate checks, then the placeholder goes
            // after it.
            appItems.addAll(tempAppModels);

            addAddSymbol();
        }

    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void addApp(AppItemModel app) {

    }

    /**
     * Builds a new list: installed recommended apps first, in recommend order, then every other
     * installed app. Packages for which VirtualCore.get().isAppInstalled returns true are left out of both parts.
     * isRecommend is set on the shared SystemInstalledAppManager models. The second part follows
     * HashMap iteration order, which is unspecified.
     */
    @Override
    public List<AppItemModel> getApps() {
        List<AppItemModel> first = new ArrayList<>();
        List<AppItemModel> second = new ArrayList<>();
        List<AppItemModel> recommendItems = RecommendAppManager.getInstance().getRecommendItems();

        for (AppItemModel item : recommendItems) {
            // Checked again on the device because the cached recommend list is not rebuilt when a
            // package is removed.
            if(AppUtils.isPackageInstalled(item.getPackageName())){

                // Uses the shared model from SystemInstalledAppManager rather than the recommend
                // model, so the flag set here shows in that map. A package missing from the map is
                // skipped.
                AppItemModel appItem = SystemInstalledAppManager.getInstance().getApp(item.getPackageName());
                if(appItem != null && !VirtualCore.get().isAppInstalled(appItem.pkgName)){
                    appItem.isRecommend = true;
                    first.add(appItem);
                }
            }
        }
        Map<String, AppItemModel> installedApps = SystemInstalledAppManager.getInstance().getInstalledApps();
        List<AppItemModel> installedItems;
        // putApp fills the map on another thread under its lock.
        synchronized (installedApps) {
            installedItems = new ArrayList<>(installedApps.values());
        }
        for (AppItemModel item : installedItems) {
            // containsApp may build the recommend item list first. It keeps recommended packages
            // out of the second part so none appears twice.
            if (!RecommendAppManager.getInstance().containsApp(item.pkgName) && !VirtualCore.get().isAppInstalled(item.pkgName)) {
                item.isRecommend = false;
                second.add(item);
            }
        }
        List<AppItemModel> result = new ArrayList<>();
        result.addAll(first);
        result.addAll(second);
        return result;
    }

    @Override
    public List<AppItemModel> getLaunchApps() {
        return appItems;
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public boolean containsPackage(String pkg) {
        synchronized (appItems) {
            for (AppItemModel app : appItems) {

                if (TextUtils.equals(app.pkgName, pkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves one item by swapping it step by step toward target, which shifts each item in between
     * by one place. For example, [A, B, C, D] with source 1 and target 3 swaps 1-2 then 2-3,
     * giving [A, C, D, B]. The final set writes B where it already is. Indexes outside the list
     * throw IndexOutOfBoundsException.
     */
    @Override
    public void moveApp(int source, int target) {
        synchronized (appItems) {
            AppItemModel selectedAppItem = appItems.get(source);
            if (source < target) {
                for (int i = source; i < target; i++) {
                    Collections.swap(appItems, i, i + 1);
                }
            } else if (source > target) {
                for (int i = source; i > target; i--) {
                    Collections.swap(appItems, i, i - 1);
                }
            }
            appItems.set(target, selectedAppItem);
        }
    }

    @Override
    public void addItem(final AppItemModel item) {
        synchronized (appItems){
            // Duplicates are judged by AppItemModel equality. A new item is appended after any
            // placeholder.
            if (!appItems.contains(item)) {
                appItems.add(item);
            }
        }
    }

    @Override
    public void saveAppList() {
        List<AppItemModel.SerialInfo> appList = new ArrayList<>();
        synchronized (appItems) {
            // Only items with installed set are written, in list order, so the saved order follows
            // appItems.
            for (int i = 0; i < appItems.size(); i++) {
                AppItemModel item = appItems.get(i);
                if (item.installed) {
                    appList.add(item.getSerialInfo());
                }
            }
        }
        ZenbeRiaManager.getInstance().saveSerialInfo(appList);
    }

    @Override
    public void onPackageRemoved(String pkg) {
        synchronized (appItems) {
            Iterator<AppItemModel> iterator = appItems.iterator();
            while (iterator.hasNext()) {
                // Removes every matching item, which means one per user when several users have
                // the package.
                if (TextUtils.equals(pkg, iterator.next().pkgName)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public AppItemModel findApp(String pkg) {
        // Reads without the lock. The first match by package name wins, whatever its user.
        for (AppItemModel app : appItems) {

            if (TextUtils.equals(app.pkgName, pkg)) {
                return app;
            }
        }
        return null;
    }

    @Override
    public boolean isAddSymbolAt(int position) {
        // A position outside the list reports true rather than throwing.
        if (position < 0 || position >= appItems.size()) {
            return true;
        }
        return appItems.get(position).isAddSymbol;
    }

    @Override
    public void loadInstalledApps(Callback<List<InstalledAppInfo>> installedApps) {
        Logger.log("SuperBoostApplicatoin", "updateItemModel");
        synchronized (appItems) {
            // The placeholder is taken off first, so new items are appended before it goes back
            // on.
            removeAddSymbol();
            // count totals every app across all users in the callback, whether or not the app gets
            // added. The pruning below runs only when the list holds more items than that.
            int count = 0;
            for (int i = 0; i < installedApps.size(); i++) {
                int userId = installedApps.userIdAt(i);
                List<InstalledAppInfo> appList = installedApps.appsFor(userId);
                for (InstalledAppInfo item : appList) {
                    ++count;
                    AppItemModel appItem = new AppItemModel(item.packageName, true, userId);
                    // A fresh model is compared by AppItemModel equality. It is added only if the
                    // package is on the device and isLaunchableUserApp accepts it. A missing
                    // package just logs a stack trace and is skipped.
                    if (appItems.indexOf(appItem) == -1 && AppUtils.isPackageInstalled(item.packageName)) {
                        PackageManager packageManager = SuperBoostApplication.getInstance().getPackageManager();
                        try {
                            PackageInfo packageInfo = packageManager.getPackageInfo(item.packageName, 0);
                            if (packageInfo != null && SystemInstalledAppManager.getInstance().isLaunchableUserApp(packageInfo)) {
                                appItems.add(appItem);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                    }

                }
            }

            // For example, three reported apps and four held items trigger pruning. With three or
            // fewer items, nothing is removed.
            if (appItems.size() > count) {
                Iterator<AppItemModel> appIterator = appItems.iterator();
                while (appIterator.hasNext()) {
                    AppItemModel appModel = appIterator.next();

                    // An item is kept when its userId equals any user id the callback reports.
                    // Otherwise it is removed, whatever its package.
                    boolean isExist = false;
                    for (int i = 0; i < installedApps.size(); i++) {
                        int userId = installedApps.userIdAt(i);
                        if (appModel.userId == userId) {
                            isExist = true;
                            break;
                        } else {
                            List<InstalledAppInfo> appList = installedApps.appsFor(userId);
                            for (InstalledAppInfo item : appList) {
                                if (TextUtils.equals(appModel.pkgName, item.packageName) && appModel.userId == userId) {
                                    isExist = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!isExist)
                        appIterator.remove();
                }
            }
        }
        // The placeholder is re-added and the resulting list is persisted through saveAppList.
        addAddSymbol();
        saveAppList();
    }

    /**
     * With clear set, the list is replaced. Otherwise each model overwrites an equal item in place
     * or is appended. For example, [A, B, +] with apps [B', C] and no clear gives [A, B', C, +],
     * where B' equals B. A null apps list only re-adds the placeholder.
     */
    @Override
    public void saveApps(List<AppItemModel> apps, boolean clear) {
        synchronized (appItems) {
            if (clear) {
                appItems.clear();
            }
            removeAddSymbol();
            if (null != apps) {
                for (AppItemModel item : apps) {
                    int index =appItems.indexOf(item);
                    if (index != -1) {
                        appItems.set(index, item);
                    } else {
                        appItems.add(item);
                    }
                }
            }
            addAddSymbol();
        }


    }

    @Override
    public void onPackageAdded(String pkgName) {
    }

    /**
     * Sets alias on the item at position and writes it back to the same slot. A position outside
     * the list throws from getAppItem before anything changes.
     */
    @Override
    public AppItemModel renameApp(int position, String label) {
        AppItemModel appitem = getAppItem(position);
        if (appitem != null) {
            appitem.alias = label;
        }
        synchronized ((appItems)) {
            appItems.set(position, appitem);
        }
        return appitem;
    }

    @Override
    public AppItemModel getAppItem(int position) {

        // Reads without the lock and throws IndexOutOfBoundsException for positions outside the
        // list.
        return appItems.get(position);
    }
}
