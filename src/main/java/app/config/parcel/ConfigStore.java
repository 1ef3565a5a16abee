/*
 * Holds one map per virtual user, from package name to VSConfig, in a SparseArray keyed by user
 * id.
 */
package app.config.parcel;

import android.util.SparseArray;

import com.elrozo.virtual.server.vs.VSConfig;

import java.util.HashMap;

/**
 * The virtual-storage settings (VSConfig) of each package, per virtual user, that ConfigParcel
 * writes and reads.
 */
public class ConfigStore {
    private final SparseArray<HashMap<String, VSConfig>> configs = new SparseArray<>();

    /** The live per-user maps, keyed by user id, then package name. */
    public SparseArray<HashMap<String, VSConfig>> getConfigs() {
        // Returns the same instance every time, not a copy, so a change made by one caller is seen
        // by every other holder of this store.
        return configs;
    }
}
