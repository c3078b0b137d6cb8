/*
 * Describes one reservable game: its id, app entry, name, description, reservation label, account
 * info, time window and reserved count. It moves between components as a Parcelable, with the
 * nested app and account objects parcelled inside it. The parcel constructor mirrors writeToParcel
 * field for field, so the two must change together.
 */
package com.tencent.belnonor.apps.gamereservate.serve.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;

/**
 * 预约游戏
 */
public class ReservationGameInfo implements Parcelable {

    public long gameId;//游戏Id
    public RcmAppInfo appInfo;//app的基本信息
    public String gameName = "";//游戏名称
    public String reserveText;
    public String gameDesc = "";//游戏描述
    public GameReservationAccountInfo accountInfo;//账号信息
    public long startTime;
    public long endTime;
    public long reservedCount;

    public ReservationGameInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.gameId);
        dest.writeParcelable(this.appInfo, flags);
        dest.writeString(this.gameName);
        dest.writeString(this.gameDesc);
        dest.writeParcelable(this.accountInfo, flags);
        // reserveText is written after accountInfo rather than in declaration order; the
        // constructor reads it at the same point, and any mismatch would shift every later field.
        dest.writeString(this.reserveText);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.reservedCount);
    }

    protected ReservationGameInfo(Parcel in) {
        this.gameId = in.readLong();
        // Each nested parcelable is read with its own class's loader so its type can be resolved;
        // a null value written by writeParcelable comes back as null.
        this.appInfo = in.readParcelable(RcmAppInfo.class.getClassLoader());
        this.gameName = in.readString();
        this.gameDesc = in.readString();
        this.accountInfo = in.readParcelable(GameReservationAccountInfo.class.getClassLoader());
        this.reserveText = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.reservedCount = in.readLong();
    }

    public static final Creator<ReservationGameInfo> CREATOR = new Creator<ReservationGameInfo>() {
        @Override
        public ReservationGameInfo createFromParcel(Parcel source) {
            return new ReservationGameInfo(source);
        }

        @Override
        public ReservationGameInfo[] newArray(int size) {
            return new ReservationGameInfo[size];
        }
    };
}
