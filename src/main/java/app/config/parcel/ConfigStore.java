package app.config.parcel;

import android.util.SparseArray;

import com.elrozo.virtual.server.vs.VSConfig;

import java.util.HashMap;

/**
 * The virtual-storage settings (VSConfig) of each package, per virtual user, kept in the engine's
 * files through ConfigParcel: read when the store is made, written by save().
 */
public class ConfigStore {
    private final SparseArray<HashMap<String, VSConfig>> configs = new SparseArray<>();
    private final ConfigParcel parcel = new ConfigParcel(this);

    public ConfigStore() {
        parcel.read();
    }

    /** The live per-user maps, keyed by user id, then package name. */
    public SparseArray<HashMap<String, VSConfig>> getConfigs() {
        return configs;
    }

    public boolean save() {
        return parcel.save();
    }
}
