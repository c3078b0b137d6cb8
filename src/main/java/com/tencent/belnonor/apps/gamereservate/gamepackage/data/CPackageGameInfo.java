package com.tencent.belnonor.apps.gamereservate.gamepackage.data;

import android.os.Parcel;
import android.os.Parcelable;

import gameprotocol.RemoteGameInfo;

/**
 * A game that has gift packages, as shown in the package list. The counts say how many packages
 * the game has before and after the user received one. Parcelable, so the package page can be
 * opened with it as an intent extra.
 */
public class CPackageGameInfo implements Parcelable {
    public String gameId;
    public String gameName;
    public String iconUrl;
    public String packageName;
    public int packageCount;
    public int packageCountAfterReceive;

    /**
     * Takes the game id, name, icon and package name from the server's game entry.
     */
    public CPackageGameInfo(RemoteGameInfo remote) {
        gameId = String.valueOf(remote.gameId);
        gameName = remote.gameName;
        iconUrl = remote.iconUrl;
        packageName = remote.packageName;
    }

    protected CPackageGameInfo(Parcel in) {
        gameId = in.readString();
        gameName = in.readString();
        iconUrl = in.readString();
        packageName = in.readString();
        packageCount = in.readInt();
        packageCountAfterReceive = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(gameId);
        dest.writeString(gameName);
        dest.writeString(iconUrl);
        dest.writeString(packageName);
        dest.writeInt(packageCount);
        dest.writeInt(packageCountAfterReceive);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CPackageGameInfo> CREATOR = new Creator<CPackageGameInfo>() {
        @Override
        public CPackageGameInfo createFromParcel(Parcel in) {
            return new CPackageGameInfo(in);
        }

        @Override
        public CPackageGameInfo[] newArray(int size) {
            return new CPackageGameInfo[size];
        }
    };
}
