/*
 * Carries an account kind and its base account details across process or component boundaries as
 * an Android Parcelable. writeToParcel stores the kind as an int and then the nested parcelable,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.tencent.belnonor.common.webview;

import android.os.Parcel;
import android.os.Parcelable;
import com.tencent.qqpim.apps.startreceiver.access.JSBaseAccountInfo;

public class JSAccountInfo implements Parcelable {
    public AccountType accountType;
    public JSBaseAccountInfo baseAccountInfo;

    public JSAccountInfo() {
    }

    public enum AccountType {
        QQ, WX, PHONE;

        /**
         * Returns the same numbers as ordinal(): QQ 0, WX 1, PHONE 2. Every constant has a case,
         * so the starting -1 is never returned.
         */
        public int toInt() {
            int i = -1;
            switch (this) {
                case QQ:
                    i = 0;
                    break;
                case WX:
                    i = 1;
                    break;
                case PHONE:
                    i = 2;
                    break;
            }
            return i;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null kind is written as -1 so the reader can restore null; otherwise the ordinal goes
        // out, for example 1 for WX.
        dest.writeInt(this.accountType == null ? -1 : this.accountType.ordinal());
        dest.writeParcelable(this.baseAccountInfo, flags);
    }

    protected JSAccountInfo(Parcel in) {
        int tmpAccountType = in.readInt();
        // Reverses the write: -1 gives null and 2 gives PHONE. Reordering the enum constants would
        // change which kind a written number maps to.
        this.accountType = tmpAccountType == -1 ? null : AccountType.values()[tmpAccountType];
        this.baseAccountInfo = in.readParcelable(JSBaseAccountInfo.class.getClassLoader());
    }

    public static final Creator<JSAccountInfo> CREATOR = new Creator<JSAccountInfo>() {
        @Override
        public JSAccountInfo createFromParcel(Parcel source) {
            return new JSAccountInfo(source);
        }

        @Override
        public JSAccountInfo[] newArray(int size) {
            return new JSAccountInfo[size];
        }
    };
}
