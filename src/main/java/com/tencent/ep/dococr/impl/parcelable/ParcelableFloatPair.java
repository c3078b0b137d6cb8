/*
 * Parcelable holder for two boxed floats, sent as two primitive floats and rebuilt through
 * CREATOR. The only constructor shown reads from a Parcel.
 */
package com.tencent.ep.dococr.impl.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableFloatPair implements Parcelable {
    private final Float firstValue;
    private final Float secondValue;

    public static final Parcelable.Creator<ParcelableFloatPair> CREATOR = new Parcelable.Creator<ParcelableFloatPair>() {
        @Override
        public ParcelableFloatPair createFromParcel(Parcel source) {
            return new ParcelableFloatPair(source);
        }

        @Override
        public ParcelableFloatPair[] newArray(int size) {
            return new ParcelableFloatPair[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, first then second, must match the read order in the Parcel constructor,
        // or the two values arrive swapped.
        dest.writeFloat(this.firstValue);
        dest.writeFloat(this.secondValue);
    }

    protected ParcelableFloatPair(Parcel in) {
        this.firstValue = in.readFloat();
        this.secondValue = in.readFloat();
    }
}
