/*
 * Parcelable bundle of a user id, up to three AccountInfo entries and two nullable strings. Each
 * nested account and each string is written behind a 1/0 presence int. Accounts are flattened
 * inline with their own writeToParcel and read back with AccountInfo's package-private Parcel
 * constructor, so the field order of both classes must stay in step.
 */
package com.tencent.ep.profile.impl.account;

import android.os.Parcel;
import android.os.Parcelable;

public class MainAccountInfo implements Parcelable {

    public long userId;
    public AccountInfo wxAccount;
    public AccountInfo qqAccount;
    public AccountInfo otherAccount;
    public String sessionKey;
    public String token;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        if (wxAccount != null) {
            dest.writeInt(1);
            // An inline write stores no class name, unlike writeParcelable, so the reader must
            // know the type and calls new AccountInfo(in) directly.
            wxAccount.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }

        if (qqAccount != null) {
            dest.writeInt(1);
            qqAccount.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }

        if (otherAccount != null) {
            dest.writeInt(1);
            otherAccount.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }

        if (sessionKey != null) {
            dest.writeInt(1);
            dest.writeString(sessionKey);
        } else {
            dest.writeInt(0);
        }

        if (token != null) {
            dest.writeInt(1);
            dest.writeString(token);
        } else {
            dest.writeInt(0);
        }
    }

    public MainAccountInfo() {

    }

    /**
     * Reads in the same order writeToParcel writes. Example: with only qqAccount set, the parcel
     * holds 0, then 1 and its fields, then 0, then the flags for sessionKey and token; wxAccount
     * and otherAccount stay null.
     */
    private MainAccountInfo(Parcel in) {
        userId = in.readLong();
        if (in.readInt() == 1) {
            wxAccount = new AccountInfo(in);
        }
        if (in.readInt() == 1) {
            qqAccount = new AccountInfo(in);
        }
        if (in.readInt() == 1) {
            otherAccount = new AccountInfo(in);
        }
        if (in.readInt() == 1) {
            sessionKey = in.readString();
        }
        if (in.readInt() == 1) {
            token = in.readString();
        }
    }

    /**
     * The platform rebuilds instances through this public CREATOR; the private constructor is
     * reached only through it.
     */
    public static final Parcelable.Creator<MainAccountInfo> CREATOR = new Parcelable.Creator<MainAccountInfo>() {
        public MainAccountInfo fromParcel(Parcel in) {
            return new MainAccountInfo(in);
        }

        public MainAccountInfo[] newInfoArray(int size) {
            return new MainAccountInfo[size];
        }

        @Override
        public MainAccountInfo createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public MainAccountInfo[] newArray(int size) {
            return newInfoArray(size);
        }
    };
}
