/*
 * Holds one vote option, with a title, a description and a vote count, and can be written to a
 * Parcel; VoteItem writes its options list this way.
 */
package com.tencent.belnonor.common.webview;

import android.os.Parcel;
import android.os.Parcelable;

public class VoteOption implements Parcelable {

    public String title;
    public String description;
    public int votes;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the Parcel constructor reads them: title, description, votes.
        // Changing the order on one side alone misreads every field after the change.
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeInt(this.votes);
    }

    public VoteOption() {
    }

    protected VoteOption(Parcel in) {
        this.title = in.readString();
        this.description = in.readString();
        this.votes = in.readInt();
    }

    public static final Creator<VoteOption> CREATOR = new Creator<VoteOption>() {
        @Override
        public VoteOption createFromParcel(Parcel source) {
            return new VoteOption(source);
        }

        @Override
        public VoteOption[] newArray(int size) {
            return new VoteOption[size];
        }
    };
}
