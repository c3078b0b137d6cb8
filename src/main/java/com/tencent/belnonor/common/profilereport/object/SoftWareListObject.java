/*
 * Passes a list of LocalAppInfo through a Parcel as a typed list, writing each element's own
 * fields without any class names.
 */
package com.tencent.belnonor.common.profilereport.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

import java.util.List;

public class SoftWareListObject implements Parcelable {

    public List<LocalAppInfo> softwareList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.softwareList);
    }

    public SoftWareListObject() {
    }

    protected SoftWareListObject(Parcel in) {
        // LocalAppInfo.CREATOR rebuilds every element, so subclasses come back as plain
        // LocalAppInfo; a null list is written as -1 and reads back as null.
        this.softwareList = in.createTypedArrayList(LocalAppInfo.CREATOR);
    }

    public static final Parcelable.Creator<SoftWareListObject> CREATOR = new Parcelable.Creator<SoftWareListObject>() {
        @Override
        public SoftWareListObject createFromParcel(Parcel source) {
            return new SoftWareListObject(source);
        }

        @Override
        public SoftWareListObject[] newArray(int size) {
            return new SoftWareListObject[size];
        }
    };
}
