// Plain stand-in for the virtual-app engine, which can't be had.
package app.virtual.model.core;

/**
 * Settings the host hands to VirtualCore at init (VirtualCore.startup(Context, LibConfig)). Every
 * method has a default, so a host overrides only what it needs.
 */
public abstract class LibConfig {

    /** Whether a cloned app uses the native libraries of its own APK or the engine's. */
    public enum LibMode {
        UseRealLib,
        UseOwnLib
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isVirtualEnabled() {
        return true;
    }

    /** Packages of the device that cloned apps may see. */
    public boolean isAllowedPackage(String packageName) {
        return false;
    }

    public LibMode getLibMode(String pkg) {
        return LibMode.UseRealLib;
    }

    public boolean isCheckingEnabled() {
        return false;
    }

    /** The device package of the 32-bit add-on, or null when there is none. */
    public String getAddonPackage() {
        return null;
    }

    /** The host's package; null means the init context's package. */
    public String getHostPackage() {
        return null;
    }
}
