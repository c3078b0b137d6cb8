/*
 * Holds a vote, with a title, a subtitle, a multiple-choice flag, a vote count and a list of
 * VoteOption entries, and can be written to and rebuilt from a Parcel.
 */
package com.tencent.belnonor.common.webview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VoteItem implements Parcelable {

    public String title;
    public boolean multipleChoice;
    public String subtitle;
    public int voteCount;
    public List<VoteOption> options;

    public VoteItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        // The flag is written as a single byte, 1 or 0, and read back as true for any non-zero
        // byte.
        dest.writeByte(this.multipleChoice ? (byte) 1 : (byte) 0);
        dest.writeString(this.subtitle);
        dest.writeInt(this.voteCount);
        // The Parcel constructor must read the fields back in exactly this order. A null options
        // list is written as -1 and comes back from createTypedArrayList as null.
        dest.writeTypedList(this.options);
    }

    protected VoteItem(Parcel in) {
        this.title = in.readString();
        this.multipleChoice = in.readByte() != 0;
        this.subtitle = in.readString();
        this.voteCount = in.readInt();
        this.options = in.createTypedArrayList(VoteOption.CREATOR);
    }

    public static final Parcelable.Creator<VoteItem> CREATOR = new Parcelable.Creator<VoteItem>() {
        @Override
        public VoteItem createFromParcel(Parcel source) {
            return new VoteItem(source);
        }

        @Override
        public VoteItem[] newArray(int size) {
            return new VoteItem[size];
        }
    };
}
