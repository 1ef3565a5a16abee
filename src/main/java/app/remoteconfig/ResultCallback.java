/*
 * Outcome callback: a result on success, or the exception on failure.
 */
package app.remoteconfig;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception e);
}
