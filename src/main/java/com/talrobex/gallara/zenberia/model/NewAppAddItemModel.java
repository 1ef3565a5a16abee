/*
 * Holds one downloadable app entry with its display and download fields, passes those fields
 * between Android components as a Parcelable, and keeps a list of DownloadRecord objects whose
 * accessor methods synchronize on the instance. writeToParcel and the Parcel constructor must
 * handle fields in the same order and types, or later fields come back shifted. The record list is
 * not parceled, so a copy rebuilt from a Parcel starts with an empty list.
 */
package com.talrobex.gallara.zenberia.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.download4.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

public class NewAppAddItemModel implements Parcelable
{
    public int                    index;
    public String                 appName;
    public long                   version;
    public String                 iconUrl;
    public String                 packageName;
    public String                 downloadUrl;
    public List<String>           oobDownloadUrls     = new ArrayList<>();
    public double                 fiveStart;
    public long                   totalSize;
    public int                    state;

    /**
     * Starts at INDEX_INVALID (-1) and is carried through the parcel as is.
     */
    public int                    currentDownloadRecord = INDEX_INVALID;
    public boolean                forceVpn;
    public String                 vpnRegion;

    /*
    ================================DownloadRecord=======================================
     */
    public static final int INDEX_INVALID  = -1;
    public              List<DownloadRecord> record         = new ArrayList<>();

    /**
     * Replaces the whole list with the given records; null leaves the current records untouched,
     * while an empty list clears them.
     */
    public synchronized void addRecords(List<DownloadRecord> records) {
        if (records != null) {
            record.clear();
            record.addAll(records);
        }
    }

    public synchronized void clearRecords() {
        record.clear();
    }

    public synchronized DownloadRecord findRecord(int taskId) {
        for (DownloadRecord item : record) {
            // Returns the first record with that task id, or null when none matches.
            if (item.getTaskId() == taskId) {
                return item;
            }
        }
        return null;
    }

    public synchronized List<DownloadRecord> getRecords() {
        // Returns the list object itself, so changes made through it affect this model.
        return record;
    }

    /*
     ================================DownloadRecord=======================================
      */

    public NewAppAddItemModel()
    {

    }

    @Override
    public int describeContents()
    {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<NewAppAddItemModel> CREATOR = new Creator<NewAppAddItemModel>()
                                                            {
                                                                @Override
                                                                public NewAppAddItemModel
                                                                createFromParcel(Parcel in)
                                                                {
                                                                    return new NewAppAddItemModel(in);
                                                                }

                                                                @Override
                                                                public NewAppAddItemModel[]
                                                                newArray(int size)
                                                                {
                                                                    return new NewAppAddItemModel[size];
                                                                }
                                                            };

    public static class State
    {
        /**
         * Values stored in the state field.
         */
        public static int INSTALLED        = 1;
        public static int DOWNLOAD         = 2;
        public static int NORMAL           = 3;
        public static int INSTALLING       = 4;
        public static int INSTALLED_FAILED = 5;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(index);
        dest.writeString(appName);
        dest.writeLong(version);
        dest.writeString(iconUrl);
        dest.writeString(packageName);
        dest.writeString(downloadUrl);
        // writeStringList pairs with createStringArrayList on the read side, which builds a new
        // ArrayList, or gives null if a null list was written.
        dest.writeStringList(oobDownloadUrls);
        dest.writeDouble(fiveStart);
        dest.writeLong(totalSize);
        dest.writeInt(state);
        dest.writeInt(currentDownloadRecord);
        // forceVpn is stored inverted: true is written as 0 and false as 1, and the reader maps 0
        // back to true, so the two sides must change together.
        dest.writeByte((byte) (forceVpn ? 0 : 1));
        dest.writeString(vpnRegion);
    }

    /**
     * Field initializers run before this body, so record is already a new empty list here, while
     * oobDownloadUrls is replaced by the list read from the parcel.
     */
    public NewAppAddItemModel(Parcel in)
    {
        index = in.readInt();
        appName = in.readString();
        version = in.readLong();
        iconUrl = in.readString();
        packageName = in.readString();
        downloadUrl = in.readString();
        oobDownloadUrls = in.createStringArrayList();
        fiveStart = in.readDouble();
        totalSize = in.readLong();
        state = in.readInt();
        currentDownloadRecord = in.readInt();
        forceVpn = in.readByte() == 0;
        vpnRegion = in.readString();
    }
}
