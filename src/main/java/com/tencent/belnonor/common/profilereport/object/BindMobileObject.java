/*
 * Wraps one mobile number so it can be passed through a Parcel, where it is written and read back
 * as a single string.
 */
package com.tencent.belnonor.common.profilereport.object;

import android.os.Parcel;
import android.os.Parcelable;

public class BindMobileObject implements Parcelable {

    public String mobileNumber;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mobileNumber);
    }

    public BindMobileObject() {
    }

    /**
     * Reads the single string that writeToParcel wrote; a null mobileNumber comes back as null.
     */
    protected BindMobileObject(Parcel in) {
        this.mobileNumber = in.readString();
    }

    public static final Parcelable.Creator<BindMobileObject> CREATOR = new Parcelable.Creator<BindMobileObject>() {
        @Override
        public BindMobileObject createFromParcel(Parcel source) {
            return new BindMobileObject(source);
        }

        @Override
        public BindMobileObject[] newArray(int size) {
            return new BindMobileObject[size];
        }
    };
}
