/*
 * Parcelable holder for one linked account: an int type, four nullable strings, an expiry int and
 * a default flag. writeToParcel and the Parcel constructor must keep the same field order. Each
 * string is written behind a 1/0 presence int, so null survives the round trip.
 */
package com.tencent.ep.profile.impl.account;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountInfo implements Parcelable {

    public int type;
    public String openId;
    public String nickname;
    public String accessToken;
    public String avatarUrl;
    public int expireTime;
    public boolean isDefault;

    public AccountInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Example: with openId null and nickname "n", this writes 0, then 1 and "n". The reader sees 0
     * and skips openId, then sees 1 and reads nickname.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        if (openId != null) {
            dest.writeInt(1);
            dest.writeString(openId);
        } else {
            dest.writeInt(0);
        }

        if (nickname != null) {
            dest.writeInt(1);
            dest.writeString(nickname);
        } else {
            dest.writeInt(0);
        }

        if (accessToken != null) {
            dest.writeInt(1);
            dest.writeString(accessToken);
        } else {
            dest.writeInt(0);
        }

        if (avatarUrl != null) {
            dest.writeInt(1);
            dest.writeString(avatarUrl);
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(expireTime);

        // The boolean is stored as an int and read back with readInt() == 1.
        dest.writeInt(isDefault ? 1 : 0);
    }

    /**
     * Package-private so MainAccountInfo can read an embedded account from its own parcel at the
     * current position.
     */
    AccountInfo(Parcel in) {
        type = in.readInt();
        if (in.readInt() == 1) {
            openId = in.readString();
        }
        if (in.readInt() == 1) {
            nickname = in.readString();
        }
        if (in.readInt() == 1) {
            accessToken = in.readString();
        }
        if (in.readInt() == 1) {
            avatarUrl = in.readString();
        }

        expireTime = in.readInt();
        isDefault = in.readInt() == 1;
    }

    /**
     * createFromParcel and newArray simply delegate to fromParcel and newInfoArray.
     */
    public static final Parcelable.Creator<AccountInfo> CREATOR = new Parcelable.Creator<AccountInfo>() {
        public AccountInfo fromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        public AccountInfo[] newInfoArray(int size) {
            return new AccountInfo[size];
        }

        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return this.fromParcel(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return this.newInfoArray(size);
        }
    };
}
