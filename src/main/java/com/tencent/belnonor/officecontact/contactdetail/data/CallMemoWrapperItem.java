/*
 * Holds one call memo (a time stamp, text content and memo id), converts it to and from the
 * TextRecord protocol type, and passes it between Android components as a Parcelable.
 */
package com.tencent.belnonor.officecontact.contactdetail.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.protocol3.TextRecord;

/**
 * 通话便签
 *
 */

public class CallMemoWrapperItem implements Parcelable {

    public long timeStamp;

    public String content;

    public String memoId;

    public CallMemoWrapperItem() {
    }

    /**
     * The argument order is timeStamp, memoId, content, which differs from the field and parcel
     * order, so swapping the two strings still compiles.
     */
    public CallMemoWrapperItem( long timeStamp, String memoId, String content) {
        this.timeStamp = timeStamp;
        this.content = content;
        this.memoId = memoId;
    }

    @Override
    public String toString() {
        return "CallMemoWrapperItem{" +
                "timeStamp=" + timeStamp +
                ", content='" + content + '\'' +
                ", memoId='" + memoId + '\'' +
                '}';
    }

    /**
     * Maps memoId to key, content to value and timeStamp to timestamp; fromJce applies the reverse
     * mapping, so a round trip keeps all three values.
     */
    public TextRecord toJce() {
        TextRecord jce = new TextRecord();
        jce.key = memoId;
        jce.value = content;
        jce.timestamp = timeStamp;
        return jce;
    }

    public static CallMemoWrapperItem fromJce(TextRecord jce) {
        CallMemoWrapperItem item = new CallMemoWrapperItem();
        item.timeStamp = jce.timestamp;
        item.content = jce.value;
        item.memoId = jce.key;
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order timeStamp, content, memoId must match the reads in the Parcel
        // constructor exactly, or the values come back shifted into the wrong fields.
        dest.writeLong(this.timeStamp);
        dest.writeString(this.content);
        dest.writeString(this.memoId);
    }

    protected CallMemoWrapperItem(Parcel in) {
        this.timeStamp = in.readLong();
        this.content = in.readString();
        this.memoId = in.readString();
    }

    public static final Creator<CallMemoWrapperItem> CREATOR = new Creator<CallMemoWrapperItem>() {
        @Override
        public CallMemoWrapperItem createFromParcel(Parcel source) {
            return new CallMemoWrapperItem(source);
        }

        @Override
        public CallMemoWrapperItem[] newArray(int size) {
            return new CallMemoWrapperItem[size];
        }
    };
}
