/*
 * Carries one approval entry (content text, approved flag, count) through a Parcel. writeToParcel
 * and the Parcel constructor must keep the same field order (string, then byte, then int), since
 * the Parcel holds no field names. The flag travels as byte 1 or 0.
 */
package com.tencent.belnonor.common.webview;

import android.os.Parcel;
import android.os.Parcelable;

public class ApproveItem implements Parcelable {
    public String content;
    public boolean approved;
    public int count;

    public ApproveItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeByte(approved ? (byte) 0x01 : (byte) 0x00);
        dest.writeInt(count);
    }

    protected ApproveItem(Parcel in) {
        content = in.readString();
        // Any non-zero byte reads back as true.
        approved = in.readByte() != 0x00;
        count = in.readInt();
    }

    public static final Creator<ApproveItem> CREATOR = new Creator<ApproveItem>() {
        @Override
        public ApproveItem createFromParcel(Parcel source) {
            return new ApproveItem(source);
        }

        @Override
        public ApproveItem[] newArray(int size) {
            return new ApproveItem[size];
        }
    };
}
