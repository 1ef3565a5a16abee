/*
 * The contract for the home grid's app list. It covers reading the device apps that can still be
 * added and the grid itself, changing grid items (move, rename, add, save), and reacting to device
 * package changes. AppPackageManager calls these on whichever implementation is current.
 */
package app.zenberia;

import app.virtual.helper.callback.Callback;

import com.elrozo.virtual.remote.InstalledAppInfo;
import com.talrobex.gallara.zenberia.model.AppItemModel;

import java.util.List;

/**
 * The operations on the home grid's app list that AppPackageManager forwards to the current
 * ZenbeRiaView.
 */
public interface ZenbeRiaController {

    /** The device apps that can be added (not yet cloned). */
    List<AppItemModel> getApps();

    /** The grid's list: the cloned apps, then the "add" placeholder. */
    List<AppItemModel> getLaunchApps();

    void moveApp(int from, int to);

    /** A device package was removed. */
    void onPackageRemoved(String pkgName);

    /** A device package was added. */
    void onPackageAdded(String pkgName);

    AppItemModel findApp(String pkgName);

    /** Saves the grid (order, names) so a reload gives it back. */
    void saveAppList();

    /** Merges the engine's installed apps per user into the grid. */
    void loadInstalledApps(Callback<List<InstalledAppInfo>> installedApps);

    void addApp(AppItemModel item);

    void saveApps(List<AppItemModel> items, boolean cleared);

    /** Renames the item at pos to label and returns it. */
    AppItemModel renameApp(int pos, String label);

    /**
     * Whether the given position holds the "add" placeholder that getLaunchApps places after the
     * cloned apps.
     */
    boolean isAddSymbolAt(int position);

    AppItemModel getAppItem(int pos);
}
