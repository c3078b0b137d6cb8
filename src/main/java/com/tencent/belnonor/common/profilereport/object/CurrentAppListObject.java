/*
 * Passes a list of CurrentAppInfo through a Parcel with the generic list methods, which tag each
 * element with its type.
 */
package com.tencent.belnonor.common.profilereport.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.sdk.softuseinfoupload.processors.CurrentAppInfo;

import java.util.ArrayList;
import java.util.List;

public class CurrentAppListObject implements Parcelable {

    public List<CurrentAppInfo> appList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList sends every element through writeValue, so each CurrentAppInfo must be a type
        // Parcel can write, such as a Parcelable or Serializable.
        dest.writeList(this.appList);
    }

    public CurrentAppListObject() {
    }

    protected CurrentAppListObject(Parcel in) {
        this.appList = new ArrayList<CurrentAppInfo>();
        // The CurrentAppInfo class loader lets Parcel find the element classes while
        // unmarshalling; the elements are appended to a new ArrayList.
        in.readList(this.appList, CurrentAppInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<CurrentAppListObject> CREATOR = new Parcelable.Creator<CurrentAppListObject>() {
        @Override
        public CurrentAppListObject createFromParcel(Parcel source) {
            return new CurrentAppListObject(source);
        }

        @Override
        public CurrentAppListObject[] newArray(int size) {
            return new CurrentAppListObject[size];
        }
    };
}
