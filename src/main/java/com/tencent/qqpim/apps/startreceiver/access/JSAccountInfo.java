/*
 * Account information for JS callers: an account type plus a JSBaseAccountInfo, sent across
 * processes as a Parcel.
 */
package com.tencent.qqpim.apps.startreceiver.access;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 返回JS用户帐号信息
 * 无论是什么帐号信息，都使用此类表示，通过accountType来区分
 *
 */
public class JSAccountInfo implements Parcelable {

    public enum AccountType {
        QQ,
        WX,
        PHONE
    }

    public AccountType accountType;
    public JSBaseAccountInfo baseAccountInfo;

    public JSAccountInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes the type by ordinal, with -1 for null. For example, WX writes 1 and reads back
        // as values()[1]. Reordering the enum constants changes this mapping, so both ends need
        // the same enum.
        dest.writeInt(this.accountType == null ? -1 : this.accountType.ordinal());
        dest.writeParcelable(this.baseAccountInfo, flags);
    }

    protected JSAccountInfo(Parcel in) {
        int tmpAccountType = in.readInt();
        // An ordinal outside the enum's range makes the array index throw, so the reading side
        // must share the writer's enum.
        this.accountType = tmpAccountType == -1 ? null : AccountType.values()[tmpAccountType];
        // Read order matches the write order: the type int first, then the nested Parcelable.
        this.baseAccountInfo = in.readParcelable(JSBaseAccountInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<JSAccountInfo> CREATOR = new Parcelable.Creator<JSAccountInfo>() {
        @Override
        public JSAccountInfo createFromParcel(Parcel source) {
            return new JSAccountInfo(source);
        }

        @Override
        public JSAccountInfo[] newArray(int size) {
            return new JSAccountInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
