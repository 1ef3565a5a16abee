/*
 * Finds a finished APK download for a package, marks its recommended-app model as installing and
 * hands the file to the virtual app installer. installDownloaded does the lookup on a background
 * thread and posts notifyInstalling to the main thread. The install result comes back through
 * InstallResultCallback, which calls notifyInstalled. One process-wide instance holds the listener
 * list that presenters join and leave.
 */
package app.download;

import android.text.TextUtils;

import app.log.Logger;
import app.plugin.launch.VirtualAppManager;
import app.recommend.RecommendAppManager;
import app.util.ThreadUtils;
import app.download4.DownloadManager;
import app.download4.DownloadRecord;

import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDownloaderManager {
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * object visible to other threads.
     */
    public volatile static FileDownloaderManager instance;
    public List<Listener> listeners = new ArrayList<>();

    public static FileDownloaderManager getInstance() {
        if (instance == null) {
            synchronized (FileDownloaderManager.class) {
                if (instance == null) {
                    instance = new FileDownloaderManager();
                }
            }
        }
        return instance;
    }

    public void installDownloaded(String packageName) {
        ThreadUtils.runInBackground(() -> {
            List<DownloadRecord> records = DownloadManager.getInstance().getRecords(packageName);
            String apkPath = null;
            if (records != null && !records.isEmpty()) {
                // When several records qualify, the last one whose file exists and ends in .apk
                // wins; for example, records for an .apk and a resource file yield the .apk path.
                // With no records or no such file, apkPath stays null and nothing is installed.
                for (DownloadRecord record : records) {
                    String filePath = record.getTargetFilePath();
                    if (new File(filePath).exists() && filePath.endsWith(".apk")) {
                        apkPath = filePath;
                    }
                }
            }
            Logger.log("FileDownloaderManager", "\u51c6\u5907\u53bb\u5b89\u88c5\u6587\u4ef6\uff1a" + apkPath);
            if (!TextUtils.isEmpty(apkPath)) {
                NewAppAddItemModel model = RecommendAppManager.getInstance().findAnyApp(packageName);
                // Without a matching model there is nothing to mark or report, so the install is
                // not started.
                if (model == null) {
                    return;
                }
                model.state = NewAppAddItemModel.State.INSTALLING;
                // The state is set first and listeners are told before installApp is called, so
                // views can show the installing state.
                ThreadUtils.runOnMainThread(() -> notifyInstalling(model));
                VirtualAppManager.getInstance().installApp(apkPath, true, new InstallResultCallback(this, model, packageName));
            }
        });
    }

    public void notifyInstalled(boolean success, NewAppAddItemModel model) {
        for (Listener listener : listeners) {
            listener.onInstallFinished(success, model);
        }
    }

    public void addListener(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private void notifyInstalling(NewAppAddItemModel model) {
        for (Listener listener : listeners) {
            listener.onInstalling(model);
        }
    }

    public void removeListener(Listener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public interface Listener {

        void onInstallFinished(boolean success, NewAppAddItemModel model);

        void onInstalling(NewAppAddItemModel model);
    }
}
