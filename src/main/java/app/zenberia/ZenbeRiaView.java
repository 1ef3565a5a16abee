/*
 * Adds what an implementation needs to run its own list: single-item changes, a reload from saved
 * data, a loaded flag kept by setLoaded and isLoaded, and a package lookup.
 */
package app.zenberia;

import com.talrobex.gallara.zenberia.model.AppItemModel;

/**
 * One implementation of the home grid's list, chosen by AppPackageManager's mode: ZenbeRiaAppList
 * (the local list) or NullDualAppManager (does nothing).
 */
public interface ZenbeRiaView extends ZenbeRiaController {

    void removeItem(AppItemModel item);

    void addItem(AppItemModel item);

    /** Reloads the grid from what ZenbeRiaManager saved. */
    void refresh();

    /** True once the list was loaded (set through setLoaded). */
    boolean isLoaded();

    void setLoaded(boolean loaded);

    boolean containsPackage(String pkgName);
}
