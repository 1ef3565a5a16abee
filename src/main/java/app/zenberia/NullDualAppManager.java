/*
 * Supplies one lazily created, shared app-list view that holds no apps and keeps no state between
 * calls. getInstance uses double-checked locking on a volatile field, so the first caller builds
 * the object and later callers reuse it. Since nothing is stored, calls may come in any order.
 */
package app.zenberia;

import app.virtual.helper.callback.Callback;

import com.elrozo.virtual.remote.InstalledAppInfo;
import com.talrobex.gallara.zenberia.model.AppItemModel;

import java.util.List;

/**
 * A do-nothing ZenbeRiaView. Every query returns false or null and every action is ignored, so
 * callers must accept null lists and items.
 */
public class NullDualAppManager implements ZenbeRiaView {
    /**
     * Volatile so that the null check outside the lock in getInstance sees a fully built object.
     */
    public static volatile NullDualAppManager instance;

    public static NullDualAppManager getInstance() {
        if (instance == null) {
            synchronized (NullDualAppManager.class) {
                if (instance == null) {
                    // Rechecked inside the lock so two threads that both saw null still create
                    // only one instance.
                    instance = new NullDualAppManager();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean containsPackage(String packageName) {
        return false;
    }

    @Override
    public void addApp(AppItemModel appModel) {

    }

    @Override
    public void saveAppList() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public AppItemModel findApp(String packageName) {
        return null;
    }

    @Override
    public void addItem(AppItemModel item) {

    }

    @Override
    public void removeItem(AppItemModel item) {

    }


    @Override
    public void moveApp(int source, int target) {

    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void setLoaded(boolean loaded) {

    }

    public int selectedIndex;

    @Override
    public List<AppItemModel> getLaunchApps() {
        return null;
    }

    /**
     * The callback is never invoked, so anything waiting for the installed-app list gets no
     * result.
     */
    @Override
    public void loadInstalledApps(Callback<List<InstalledAppInfo>> callback) {

    }

    @Override
    public AppItemModel getAppItem(int index) {
        return null;
    }

    /**
     * Returns null instead of a renamed item, and the label is dropped.
     */
    @Override
    public AppItemModel renameApp(int index, String label) {
        return null;
    }

    @Override
    public List<AppItemModel> getApps() {
        return null;
    }

    @Override
    public boolean isAddSymbolAt(int index) {
        return false;
    }

    @Override
    public void onPackageRemoved(String packageName) {

    }

    @Override
    public void onPackageAdded(String packageName) {

    }

    @Override
    public void saveApps(List<AppItemModel> apps, boolean showSetTip) {

    }
}
