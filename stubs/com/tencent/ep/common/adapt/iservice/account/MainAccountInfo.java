// Stand-in for com.tencent.ep.common.adapt.iservice.account.MainAccountInfo of the maker's common
// SDK (not served by any registry): the accounts signed in now, as the account service (a_2)
// reports them: a the uin, b the QQ (local) account, c the WeChat (cloud) account, e the account
// string of a phone login, f the secondary id. No field set means no account is signed in.
// Parcelable; each nullable field is preceded by a 1/0 presence flag.
package com.tencent.ep.common.adapt.iservice.account;

import android.os.Parcel;
import android.os.Parcelable;

public class MainAccountInfo implements Parcelable {

    public long a;
    public AccountInfo b;
    public AccountInfo c;
    public String e;
    public String f;
    public long timestamp;
    public String extra;

    public MainAccountInfo() {
    }

    private MainAccountInfo(Parcel in) {
        a = in.readLong();
        if (in.readInt() == 1) {
            b = new AccountInfo(in);
        }
        if (in.readInt() == 1) {
            c = new AccountInfo(in);
        }
        e = AccountInfo.readString(in);
        f = AccountInfo.readString(in);
        timestamp = in.readLong();
        extra = AccountInfo.readString(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Order: a, b, c, e, f, timestamp, extra; the Parcel constructor reads the same order. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(a);
        writeAccount(dest, b, flags);
        writeAccount(dest, c, flags);
        AccountInfo.writeString(dest, e);
        AccountInfo.writeString(dest, f);
        dest.writeLong(timestamp);
        AccountInfo.writeString(dest, extra);
    }

    private static void writeAccount(Parcel dest, AccountInfo account, int flags) {
        if (account != null) {
            dest.writeInt(1);
            account.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Parcelable.Creator<MainAccountInfo> CREATOR = new Parcelable.Creator<MainAccountInfo>() {
        @Override
        public MainAccountInfo createFromParcel(Parcel in) {
            return new MainAccountInfo(in);
        }

        @Override
        public MainAccountInfo[] newArray(int size) {
            return new MainAccountInfo[size];
        }
    };
}
