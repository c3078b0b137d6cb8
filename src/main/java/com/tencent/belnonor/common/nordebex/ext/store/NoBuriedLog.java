package com.tencent.belnonor.common.nordebex.ext.store;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One start-up record kept by NoBuriedDao until it is reported: the launch channel, phone type,
 * brand, model, OS version, IMSI, lc and build number of the app, the page (uiId) and its two
 * times. time2 stays -1 until the record is complete.
 */
public final class NoBuriedLog implements Parcelable {
    public String channel;
    public int phoneType;
    public int phoneTypeSub;
    public String brand;
    public String model;
    public String osVersion;
    public String imsi;
    public String lc;
    public int buildNo;
    public int uiId;
    public long time1;
    public long time2;

    NoBuriedLog() {
    }

    private NoBuriedLog(Parcel in) {
        channel = in.readString();
        phoneType = in.readInt();
        phoneTypeSub = in.readInt();
        brand = in.readString();
        model = in.readString();
        osVersion = in.readString();
        imsi = in.readString();
        lc = in.readString();
        buildNo = in.readInt();
        uiId = in.readInt();
        time1 = in.readLong();
        time2 = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeInt(phoneType);
        dest.writeInt(phoneTypeSub);
        dest.writeString(brand);
        dest.writeString(model);
        dest.writeString(osVersion);
        dest.writeString(imsi);
        dest.writeString(lc);
        dest.writeInt(buildNo);
        dest.writeInt(uiId);
        dest.writeLong(time1);
        dest.writeLong(time2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<NoBuriedLog> CREATOR = new Parcelable.Creator<NoBuriedLog>() {
        @Override
        public NoBuriedLog createFromParcel(Parcel in) {
            return new NoBuriedLog(in);
        }

        @Override
        public NoBuriedLog[] newArray(int size) {
            return new NoBuriedLog[size];
        }
    };
}
