/*
 * Callback typed by progress T and result R, plus exception delivery.
 */
package app.plugin.callback;

public interface TaskListener<T, R> {
  void onProgress(T progress);
  void onResult(R result);
  void onError(Exception exception);
}
