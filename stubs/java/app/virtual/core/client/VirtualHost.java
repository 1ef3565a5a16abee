// Plain stand-in for the virtual-app engine, which can't be had.
// Also known to the app as app.virtual.model.ProcessInfo.
package app.virtual.core.client;

/**
 * The cloned app this process runs. The stand-in runs no cloned code in-process, so no package is
 * bound: getCurrentPackage() and getCurrentPackageVersion() are null and the class loader is the
 * host's.
 */
public class VirtualHost {
    private static final VirtualHost INSTANCE = new VirtualHost();

    private VirtualHost() {
    }

    public static VirtualHost get() {
        return INSTANCE;
    }

    public String getCurrentPackage() {
        return null;
    }

    public String getCurrentPackageVersion() {
        return null;
    }

    public ClassLoader getClassLoader() {
        return VirtualHost.class.getClassLoader();
    }
}
