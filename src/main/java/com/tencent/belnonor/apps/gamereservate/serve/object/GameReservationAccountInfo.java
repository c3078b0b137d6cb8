/*
 * Carries one account's reservation status, name and id between Android components as a
 * Parcelable. The parcel constructor must read the fields in the same order writeToParcel writes
 * them: status as an int, then name, then id.
 */
package com.tencent.belnonor.apps.gamereservate.serve.object;

import android.os.Parcel;
import android.os.Parcelable;

public class GameReservationAccountInfo implements Parcelable {

    public ReservationStatus status;
    public String accountName;
    public String accountId;

    public GameReservationAccountInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null status is written as -1 and any other as its enum ordinal, so reordering the
        // ReservationStatus constants changes what existing parcels decode to.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeString(this.accountName);
        dest.writeString(this.accountId);
    }

    protected GameReservationAccountInfo(Parcel in) {
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : ReservationStatus.values()[tmpStatus];
        this.accountName = in.readString();
        this.accountId = in.readString();
    }

    public static final Creator<GameReservationAccountInfo> CREATOR = new Creator<GameReservationAccountInfo>() {
        @Override
        public GameReservationAccountInfo createFromParcel(Parcel source) {
            return new GameReservationAccountInfo(source);
        }

        @Override
        public GameReservationAccountInfo[] newArray(int size) {
            return new GameReservationAccountInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
