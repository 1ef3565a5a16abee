package app.share;

import java.util.Observable;
import java.util.Observer;

public class ShareNotifier extends Observable {

    public static ShareNotifier instance;

    public static ShareNotifier getInstance() {
        if (instance == null) {
            synchronized (ShareNotifier.class) {
                if (instance == null) {
                    instance = new ShareNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Observable ignores notifyObservers unless the changed flag is set, so it is set on every
     * call. Observers run on the calling thread.
     */
    @Override
    public void notifyObservers(Object data) {
        this.setChanged();
        super.notifyObservers(data);
    }

    public static abstract class ShareObserver implements Observer {

    }
}
