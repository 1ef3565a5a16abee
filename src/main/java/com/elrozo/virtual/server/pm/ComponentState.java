/*
 * Holds one int state value and passes it through an Android Parcel: writeToParcel writes that
 * int, and CREATOR rebuilds an instance by reading it back.
 */
package com.elrozo.virtual.server.pm;

import android.os.Parcel;
import android.os.Parcelable;

public class ComponentState implements Parcelable {

    public int state = 0;

    public ComponentState() {

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(state);
    }

    public static final Creator<ComponentState> CREATOR = new Creator<ComponentState>() {
        @Override
        public ComponentState createFromParcel(Parcel in) {
            return new ComponentState(in);
        }

        @Override
        public ComponentState[] newArray(int size) {
            return new ComponentState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads exactly the one int that writeToParcel writes, so any added field must be written and
     * read in the same order.
     */
    public ComponentState(Parcel in) {
        this.state = in.readInt();
    }

}
