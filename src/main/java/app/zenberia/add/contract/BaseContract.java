/*
 * Shared lifecycle for presenters: the view is attached, then onCreate, then onDestroy.
 */
package app.zenberia.add.contract;

import android.os.Bundle;

public class BaseContract {


    public interface ViewContract {
    }

    public interface Lifecycle {

        void attachView(ViewContract view);

        void onCreate(Bundle savedInstanceState);

        void onDestroy();
    }
}
