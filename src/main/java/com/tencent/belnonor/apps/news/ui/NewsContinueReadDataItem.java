/*
 * Carries one continue-read news item across intents as a Parcelable. writeToParcel and the Parcel
 * constructor must walk the fields in the same order, and that order differs from the order the
 * fields are declared in.
 */
package com.tencent.belnonor.apps.news.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsContinueReadDataItem implements Parcelable {
    public int itemType;
    public String title;
    // 出版日
    public String publishDate;

    public String link;

    public String summary;

    public String imageUrl;

    public int sequence;
    public String source;

    public boolean hasImage;

    public NewsContinueReadDataItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.imageUrl);
        dest.writeString(this.source);
        dest.writeString(this.summary);
        dest.writeString(this.publishDate);
        dest.writeInt(this.itemType);
        // hasImage goes as one byte, 1 for true and 0 for false. Reading treats any nonzero byte
        // as true.
        dest.writeByte(this.hasImage ? (byte) 1 : (byte) 0);
        dest.writeString(this.link);
        dest.writeInt(this.sequence);
    }

    /**
     * Reads exactly the sequence that writeToParcel wrote. A new field must be inserted at the
     * same place in both.
     */
    protected NewsContinueReadDataItem(Parcel in) {
        this.title = in.readString();
        this.imageUrl = in.readString();
        this.source = in.readString();
        this.summary = in.readString();
        this.publishDate = in.readString();
        this.itemType = in.readInt();
        this.hasImage = in.readByte() != 0;
        this.link = in.readString();
        this.sequence = in.readInt();
    }

    /**
     * Used when the base activity reads the DATA extra with getParcelableArrayListExtra.
     */
    public static final Parcelable.Creator<NewsContinueReadDataItem> CREATOR =
            new Parcelable.Creator<NewsContinueReadDataItem>() {
                @Override
                public NewsContinueReadDataItem createFromParcel(Parcel source) {
                    return new NewsContinueReadDataItem(source);
                }

                @Override
                public NewsContinueReadDataItem[] newArray(int size) {
                    return new NewsContinueReadDataItem[size];
                }
            };
}
