/*
 * Parcelable result holding a status code, seven category lists of BaseItemInfo and two flags.
 * writeToParcel and the Parcel constructor handle the fields in one fixed order: status, then the
 * lists from app through other, then hasMore and hasUpdate. Any added field must go in the same
 * position in both.
 */
package com.tencent.belnonor.service.background.obj;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;

import java.util.List;

public class ObterelRecoverObject implements Parcelable {
    public int status;
    public List<BaseItemInfo> appList;
    public List<BaseItemInfo> gameList;
    public List<BaseItemInfo> bookList;
    public List<BaseItemInfo> videoList;
    public List<BaseItemInfo> newsList;
    public List<BaseItemInfo> songList;
    public List<BaseItemInfo> otherList;
    public boolean hasMore;
    public boolean hasUpdate;

    public ObterelRecoverObject() {
    }


    protected ObterelRecoverObject(Parcel in) {
        this.status = in.readInt();
        // Each list is rebuilt through BaseItemInfo.CREATOR, and a list written as null comes back
        // as null rather than empty, so readers must check each one.
        this.appList = in.createTypedArrayList(BaseItemInfo.CREATOR);
        this.gameList = in.createTypedArrayList(BaseItemInfo.CREATOR);
        this.bookList = in.createTypedArrayList(BaseItemInfo.CREATOR);
        this.videoList = in.createTypedArrayList(BaseItemInfo.CREATOR);
        this.newsList = in.createTypedArrayList(BaseItemInfo.CREATOR);
        this.songList = in.createTypedArrayList(BaseItemInfo.CREATOR);
        this.otherList = in.createTypedArrayList(BaseItemInfo.CREATOR);
        // Booleans travel as one byte each, and any nonzero byte reads as true.
        this.hasMore = in.readByte() != 0;
        this.hasUpdate = in.readByte() != 0;
    }

    public static final Creator<ObterelRecoverObject> CREATOR = new Creator<ObterelRecoverObject>() {
        @Override
        public ObterelRecoverObject createFromParcel(Parcel source) {
            return new ObterelRecoverObject(source);
        }

        @Override
        public ObterelRecoverObject[] newArray(int size) {
            return new ObterelRecoverObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        // writeTypedList writes a length, -1 for a null list, followed by each item through its
        // own writeToParcel.
        dest.writeTypedList(this.appList);
        dest.writeTypedList(this.gameList);
        dest.writeTypedList(this.bookList);
        dest.writeTypedList(this.videoList);
        dest.writeTypedList(this.newsList);
        dest.writeTypedList(this.songList);
        dest.writeTypedList(this.otherList);
        dest.writeByte(this.hasMore ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasUpdate ? (byte) 1 : (byte) 0);
    }
}
