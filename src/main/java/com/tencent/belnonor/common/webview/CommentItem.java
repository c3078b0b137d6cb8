/*
 * Carries a comment's text and like count through a Parcel, written and read back in the same
 * order: string, then int. CREATOR rebuilds items through the Parcel constructor.
 */
package com.tencent.belnonor.common.webview;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentItem implements Parcelable {
    public String text;
    public int likeCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(likeCount);
    }

    public CommentItem() {
    }

    /**
     * Reads must follow writeToParcel's order, or the text and the count are misread.
     */
    protected CommentItem(Parcel in) {
        text = in.readString();
        likeCount = in.readInt();
    }

    public static final Creator<CommentItem> CREATOR = new Creator<CommentItem>() {
        @Override
        public CommentItem createFromParcel(Parcel source) {
            return new CommentItem(source);
        }

        @Override
        public CommentItem[] newArray(int size) {
            return new CommentItem[size];
        }
    };

}
