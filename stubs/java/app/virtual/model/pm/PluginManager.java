// Plain stand-in for the virtual-app engine, which can't be had.
package app.virtual.model.pm;

import app.virtual.engine.model.launch.AppLauncher;

/**
 * Hands out the engine's launcher.
 */
public class PluginManager {
    private PluginManager() {
    }

    public static AppLauncher getLauncher() {
        return AppLauncher.getInstance();
    }
}
