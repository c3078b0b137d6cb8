/*
 * Plain mission record that Android can pass inside a Parcel. writeToParcel writes the six fields
 * in one fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order.
 */
package com.tencent.belnonor.apps.health.missions;

import android.os.Parcel;
import android.os.Parcelable;

public class Mission implements Parcelable {
    public int missionId;
    public String title;
    public String subtitle;
    public boolean received;
    public int reward;         // 任务奖励值
    public String message;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "[" + missionId + " " + title + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.missionId);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        // The boolean travels as one byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.received ? (byte) 1 : (byte) 0);
        dest.writeInt(this.reward);
        dest.writeString(this.message);
    }

    public Mission() {
    }

    /**
     * A Parcel has no field names, so these reads must match writeToParcel's order exactly; adding
     * a field means changing both methods together.
     */
    protected Mission(Parcel in) {
        this.missionId = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.received = in.readByte() != 0;
        this.reward = in.readInt();
        this.message = in.readString();
    }

    public static final Creator<Mission> CREATOR = new Creator<Mission>() {
        @Override
        public Mission createFromParcel(Parcel source) {
            return new Mission(source);
        }

        @Override
        public Mission[] newArray(int size) {
            return new Mission[size];
        }
    };
}
