// Plain stand-in for the virtual-app engine, which can't be had.
package com.elrozo.virtual.server.vs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A package's virtual-storage setting: whether its storage is redirected, and to where.
 */
public class VSConfig implements Parcelable {
    public boolean enable;
    public String vsPath;

    public VSConfig() {
    }

    public VSConfig(Parcel in) {
        this.enable = in.readByte() != 0;
        this.vsPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(enable ? (byte) 1 : (byte) 0);
        dest.writeString(vsPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VSConfig> CREATOR = new Creator<VSConfig>() {
        @Override
        public VSConfig createFromParcel(Parcel source) {
            return new VSConfig(source);
        }

        @Override
        public VSConfig[] newArray(int size) {
            return new VSConfig[size];
        }
    };
}
