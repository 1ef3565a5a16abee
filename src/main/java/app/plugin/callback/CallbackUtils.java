/*
 * Static helpers that take a TaskListener and a result or exception.
 */
package app.plugin.callback;

public final class CallbackUtils {
  // No-op.
  public static void notifyResult(TaskListener listener, Object result) {
  }

  // No-op.
  public static void notifyError(TaskListener listener, Exception e) {
  }
}
