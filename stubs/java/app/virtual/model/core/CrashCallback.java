// Plain stand-in for the virtual-app engine, which can't be had.
package app.virtual.model.core;

/**
 * Set with VirtualCore.setCrashCallback(CrashCallback): told of a cloned app's fatal crash and of
 * engine errors.
 */
public interface CrashCallback {
    void uncaughtException(Thread thread, Throwable e);

    void onError(Throwable e);
}
