// Stand-in for com.tencent.ep.common.adapt.iservice.account.AccountInfo of the maker's common SDK
// (not served by any registry): one signed-in account (c is the open id that token requests
// name). Parcelable; each string is preceded by a 1/0 presence flag so null survives.
package com.tencent.ep.common.adapt.iservice.account;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountInfo implements Parcelable {

    public String b;
    public String c;
    public String d;
    public String e;
    public String accountName;
    public String unionId;

    public AccountInfo() {
    }

    AccountInfo(Parcel in) {
        b = readString(in);
        c = readString(in);
        d = readString(in);
        e = readString(in);
        accountName = readString(in);
        unionId = readString(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Order: b, c, d, e, accountName, unionId; the Parcel constructor reads the same order. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeString(dest, b);
        writeString(dest, c);
        writeString(dest, d);
        writeString(dest, e);
        writeString(dest, accountName);
        writeString(dest, unionId);
    }

    static void writeString(Parcel dest, String value) {
        if (value != null) {
            dest.writeInt(1);
            dest.writeString(value);
        } else {
            dest.writeInt(0);
        }
    }

    static String readString(Parcel in) {
        return in.readInt() == 1 ? in.readString() : null;
    }

    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };
}
