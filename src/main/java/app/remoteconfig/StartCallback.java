/*
 * Callback with hooks for when work starts and when it succeeds.
 */
package app.remoteconfig;

public interface StartCallback {
    void onStart();

    void success();
}
