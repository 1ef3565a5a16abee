/*
 * Pairs the add-app view and presenter. The presenter pushes models, space shortfalls and
 * confirmations to the view, and the view calls back for loading, adding and cancelling.
 */
package app.zenberia.add.contract;

import android.app.Activity;
import android.content.Context;

import app.util2.Callback;

import com.talrobex.gallara.zenberia.model.NewAppAddItemModel;

import java.util.List;

public class AddAppContract {

    public interface View extends BaseContract.ViewContract {

        void showRequiredSpace(long size);

        /**
         * The presenter passes the download start as the action, so the group starts only when the
         * view invokes it.
         */
        void confirmAction(Callback<Void> action);

        void updateModel(NewAppAddItemModel model);

        /**
         * Used by the presenter to load string resources for task names.
         */
        Context getContext();
    }

    public interface Presenter extends BaseContract.Lifecycle {

        NewAppAddItemModel findApp(String pkgName);

        void loadApps(Callback<List<NewAppAddItemModel>> callback);

        void cancelDownload(NewAppAddItemModel model);

        void addApp(NewAppAddItemModel model, Activity activity);
    }
}
