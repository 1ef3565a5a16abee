/*
 * Generic success-or-error callback, with idle (0) and done (1) status constants.
 */
package app.remoteconfig;

public interface DataCallback<T> {
    int STATUS_IDLE = 0;
    int STATUS_DONE = 1;

    void onSuccess(T data);

    void onError(int errCode, String message);
}
