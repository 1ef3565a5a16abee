/*
 * Persists the home grid as a list of AppItemModel.SerialInfo in an app-private file via
 * ObjectFileUtils, and keeps a copy in memory. loadSerialInfo must run before getAppList returns
 * anything. saveSerialInfo replaces both the memory copy and the file. Every access to the list
 * takes the list's own lock, so loads, reads and saves from different threads do not interleave.
 */
package app.zenberia;

import android.content.Context;
import android.text.TextUtils;

import app.util.AppContext;
import app.util2.ObjectFileUtils;

import com.talrobex.gallara.zenberia.model.AppItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the home grid (its cloned apps, in order, with their names) in the app's files, as the
 * SerialInfo of each item.
 */
public class ZenbeRiaManager {
    private static final String FILE_NAME = "zenberia_app_list.cfg";

    private static volatile ZenbeRiaManager instance;

    /**
     * This list holds the grid's order and is guarded by its own monitor.
     */
    private final List<AppItemModel.SerialInfo> serialInfos = new ArrayList<>();

    public static ZenbeRiaManager getInstance() {
        if (instance == null) {
            synchronized (ZenbeRiaManager.class) {
                if (instance == null) {
                    instance = new ZenbeRiaManager();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        return AppContext.getContext();
    }

    /** Reads the saved grid from the file; a missing or unreadable file gives an empty grid. */
    @SuppressWarnings("unchecked")
    public void loadSerialInfo() {
        // The file is read before the lock is taken, so readers are not held up during the read.
        Object saved = ObjectFileUtils.loadObject(context(), FILE_NAME);
        synchronized (serialInfos) {
            serialInfos.clear();
            // Anything that is not a list, any foreign element and any entry without a package
            // name is dropped. An unreadable file therefore yields fewer items or an empty grid
            // rather than an exception.
            if (saved instanceof List) {
                for (Object o : (List<Object>) saved) {
                    if (o instanceof AppItemModel.SerialInfo && ((AppItemModel.SerialInfo) o).pkgName != null) {
                        serialInfos.add((AppItemModel.SerialInfo) o);
                    }
                }
            }
        }
    }

    /** The grid as last loaded by loadSerialInfo, as new items in saved order. */
    public List<AppItemModel> getAppList() {
        List<AppItemModel> apps = new ArrayList<>();
        synchronized (serialInfos) {
            for (AppItemModel.SerialInfo info : serialInfos) {
                // A new AppItemModel is built on each call. Changes made to the returned items
                // reach the saved grid only through saveSerialInfo.
                AppItemModel item = new AppItemModel(info.pkgName, info.installed, info.userId);
                item.isRecommend = info.isRecommend;
                item.iconUrl = info.iconUrl;
                // The saved name is used only when the new item has no name of its own.
                if (TextUtils.isEmpty(item.appName)) {
                    item.appName = info.appName;
                }
                // An empty saved alias falls back to the name that getAppNameWithUid builds for
                // the item's shown uid.
                item.alias = TextUtils.isEmpty(info.alias) ? item.getAppNameWithUid(item.getShowUid()) : info.alias;
                apps.add(item);
            }
        }
        return apps;
    }

    /** Replaces the saved grid with the given items, in order. */
    public void saveSerialInfo(List<AppItemModel.SerialInfo> infos) {
        // The copy is taken first, so later changes to the caller's list do not affect the saved
        // grid. Writing the file inside the lock keeps the file in step with memory across
        // concurrent saves.
        ArrayList<AppItemModel.SerialInfo> copy = new ArrayList<>(infos);
        synchronized (serialInfos) {
            serialInfos.clear();
            serialInfos.addAll(copy);
            ObjectFileUtils.saveObject(context(), FILE_NAME, copy);
        }
    }
}
