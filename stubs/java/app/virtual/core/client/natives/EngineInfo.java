// Plain stand-in for the virtual-app engine, which can't be had.
package app.virtual.core.client.natives;

/**
 * The native engine's handle. The stand-in has no native engine, so the handle is 0.
 */
public class EngineInfo {
    private EngineInfo() {
    }

    public static long getEngineHandle() {
        return 0L;
    }
}
