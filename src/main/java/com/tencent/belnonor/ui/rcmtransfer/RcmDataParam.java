/*
 * Carries an RcmAppInfo, the image and video path lists with their total sizes, and a time in
 * milliseconds, so one Intent extra can hold all of them. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, or every value after a mismatch is read from the wrong
 * slot.
 */
package com.tencent.belnonor.ui.rcmtransfer;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;

import java.io.Serializable;
import java.util.List;

public class RcmDataParam implements Parcelable, Serializable {
    public RcmAppInfo appInfo;
    public List<String> imageList;
    public long imageSize;
    public List<String> videoList;
    public long videoSize;
    public long time;

    /**
     * The Parcelable contract requires this field; it rebuilds an instance through the Parcel
     * constructor.
     */
    public static final Creator<RcmDataParam> CREATOR = new Creator<RcmDataParam>() {
        @Override
        public RcmDataParam createFromParcel(Parcel source) {
            return new RcmDataParam(source);
        }

        @Override
        public RcmDataParam[] newArray(int size) {
            return new RcmDataParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Null fields survive the round trip: a null appInfo or list is written as a null marker
        // and read back as null.
        parcel.writeParcelable(appInfo, flags);
        parcel.writeStringList(imageList);
        parcel.writeLong(imageSize);
        parcel.writeStringList(videoList);
        parcel.writeLong(videoSize);
        parcel.writeLong(time);
    }

    public RcmDataParam() {
    }

    protected RcmDataParam(Parcel in) {
        // The RcmAppInfo class loader is passed so the nested Parcelable class can be resolved
        // while unparcelling.
        this.appInfo = in.readParcelable(RcmAppInfo.class.getClassLoader());
        this.imageList = in.createStringArrayList();
        this.imageSize = in.readLong();
        this.videoList = in.createStringArrayList();
        this.videoSize = in.readLong();
        this.time = in.readLong();
    }
}
