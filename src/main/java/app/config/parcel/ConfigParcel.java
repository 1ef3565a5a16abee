/*
 * Saves and restores a per-uid table of string-keyed VSConfig maps through an Android Parcel for
 * the BaseParcel machinery. A parcel starts with the MAGIC char array, which writeMagic emits and
 * isValid reads back and compares. writeConfigs then writes a count followed by uid and map pairs,
 * and readConfigs reads the same layout back into the SparseArray owned by the shared ConfigStore.
 */
package app.config.parcel;

import android.os.Parcel;
import android.util.SparseArray;

import app.virtual.base.BaseParcel;
import com.elrozo.virtual.client.core.VirtualCore;

import com.elrozo.virtual.server.vs.VSConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ConfigParcel extends BaseParcel {


    public static final char[] MAGIC = {'v','s','a'};
    public static final int FORMAT_VERSION = 1;
    public final ConfigStore configs;

    public ConfigParcel(ConfigStore configs){
        super(VirtualCore.getCore());
        this.configs = configs;

    }

    @Override
    public boolean isValid(Parcel in) {
        // Reading the array moves the parcel position past the marker, so the config data has to
        // be read after this check.
        char[] magic = in.createCharArray();
        return Arrays.equals(magic, MAGIC);
    }

    @Override
    public int getVersion() {
        return FORMAT_VERSION;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void writeMagic(Parcel out) {
        out.writeCharArray(MAGIC);
    }

    @Override
    public void writeConfigs(Parcel out) {
        SparseArray<HashMap<String, VSConfig>> configs = this.configs.getConfigs();
        int size = configs.size();
        out.writeInt(size);
        while (size-- > 0) {
            int uid = configs.keyAt(size);
            Map<String, VSConfig> map = configs.valueAt(size);
            out.writeInt(uid);
            out.writeMap(map);
        }
    }

    @Override
    public void readConfigs(Parcel in, int version) {
        SparseArray<HashMap<String, VSConfig>> configs = this.configs.getConfigs();
        int size = in.readInt();
        while (size-- > 0) {
            int key = in.readInt();
            //noinspection unchecked
            HashMap<String, VSConfig> map = in.readHashMap(VSConfig.class.getClassLoader());
            // put replaces any map already stored for the same uid; maps for other uids stay in
            // the store.
            configs.put(key, map);
        }
    }
}
