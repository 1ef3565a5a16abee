/*
 * Receives the outcome of one virtual install started by FileDownloaderManager and records it on
 * the model's state. It reports the outcome to the manager's listeners on the main thread. On
 * success the model is also handed to AppPackageManager.
 */
package app.download;

import app.zenberia.AppPackageManager;
import app.log.Logger;
import app.plugin.launch.VirtualAppManager;
import app.util.ThreadUtils;

import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;

public class InstallResultCallback implements VirtualAppManager.InstallCallback {
    public final FileDownloaderManager manager;
    public final NewAppAddItemModel model;
    public final String packageName;

    public InstallResultCallback(FileDownloaderManager manager, NewAppAddItemModel model, String packageName) {
        this.manager = manager;
        this.model = model;
        this.packageName = packageName;
    }

    @Override
    public void onFailure() {
        Logger.log("FileDownloaderManager", "\u5b89\u88c5" + packageName + "\u5931\u8d25");
        model.state = NewAppAddItemModel.State.INSTALLED_FAILED;
        // Listeners such as AddAppPresenter update views, so the notice is posted to the main
        // thread.
        ThreadUtils.runOnMainThread(() -> manager.notifyInstalled(false, model));
    }

    @Override
    public void onSuccess() {
        model.state = NewAppAddItemModel.State.INSTALLED;
        ThreadUtils.runOnMainThread(() -> manager.notifyInstalled(true, model));
        Logger.log("FileDownloaderManager", "\u5b89\u88c5" + packageName + "\u6210\u529f");
        AppPackageManager.getInstance().addNewApp(model);
    }
}
