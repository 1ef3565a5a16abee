// Plain stand-in for the virtual-app engine, which can't be had.
// Also known to the app as app.virtual.model.abi.Abi.
package app.virtual.engine.model.abi;

import android.os.Build;

/**
 * The ABI width of the running process.
 */
public class AbiUtils {
    private AbiUtils() {
    }

    public static boolean is64Bit() {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                return android.os.Process.is64Bit();
            } catch (Throwable ignored) {
                // no runtime to ask: fall back to the VM's architecture
            }
        }
        String arch = System.getProperty("os.arch");
        return arch != null && arch.contains("64");
    }
}
