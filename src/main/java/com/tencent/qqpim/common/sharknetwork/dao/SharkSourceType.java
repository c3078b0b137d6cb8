package com.tencent.qqpim.common.sharknetwork.dao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The source that started the background process (and its sub-source), handed to the background
 * task that stores it. Parcelable because it travels inside a BgTaskParam to the background
 * service.
 */
public class SharkSourceType implements Parcelable {

    private int source;

    private int subSource;

    public SharkSourceType() {
    }

    protected SharkSourceType(Parcel in) {
        source = in.readInt();
        subSource = in.readInt();
    }

    /**
     * Sets the start-up source.
     */
    public void setReason(int source) {
        this.source = source;
    }

    /**
     * Sets the secondary start-up source (its type).
     */
    public void setSource(int subSource) {
        this.subSource = subSource;
    }

    public int getReason() {
        return source;
    }

    public int getSource() {
        return subSource;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(source);
        dest.writeInt(subSource);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SharkSourceType> CREATOR = new Creator<SharkSourceType>() {
        @Override
        public SharkSourceType createFromParcel(Parcel in) {
            return new SharkSourceType(in);
        }

        @Override
        public SharkSourceType[] newArray(int size) {
            return new SharkSourceType[size];
        }
    };
}
