// Plain stand-in for the virtual-app engine, which can't be had.
package app.virtual.base;

import android.os.Parcel;

import com.elrozo.virtual.client.core.VirtualCore;

/**
 * State kept as a marshalled Parcel by the engine: magic, then version, then the subclass's data,
 * which the subclass writes and reads through these methods.
 */
public abstract class BaseParcel {

    protected BaseParcel(VirtualCore core) {
    }

    /** Reads the magic at the parcel's position; true when it is this format's. */
    public abstract boolean isValid(Parcel in);

    public abstract int getVersion();

    public abstract void writeMagic(Parcel out);

    public abstract void writeConfigs(Parcel out);

    public abstract void readConfigs(Parcel in, int version);

    /** Called when the store is dropped. */
    public void onDestroy() {
    }
}
