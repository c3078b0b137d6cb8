/*
 * Adapter entry pairing a NewsBaseInfoItem with a card type and any serializable payload. These
 * are parcelled in that order: the base item as a nested Parcelable, then the card type as its
 * ordinal or -1, then the payload through Java serialization.
 */
package com.tencent.belnonor.apps.news.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/*
* 适配器实体对象
* */

public class NewsViewDataItem implements Parcelable, Serializable {
    public NewsBaseInfoItem baseInfo;
    public NewsCardType cardType;
    public Serializable payload;


    public NewsViewDataItem() {
        // Starts with an empty base item, so callers can fill in its fields at once; the Parcel
        // constructor takes whatever was written instead, which can be null.
        baseInfo = new NewsBaseInfoItem();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.baseInfo, flags);
        dest.writeInt(cardType == null ? -1 : cardType.ordinal());
        dest.writeSerializable(payload);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected NewsViewDataItem(Parcel in) {
        // NewsBaseInfoItem's class loader lets the parcel find that class when it unmarshals the
        // nested item.
        this.baseInfo = in.readParcelable(NewsBaseInfoItem.class.getClassLoader());
        int tmpCardType = in.readInt();
        this.cardType = tmpCardType == -1 ? null : NewsCardType.values()[tmpCardType];
        // Deserializing the payload needs every class inside it to be Serializable and loadable on
        // the reading side.
        this.payload = in.readSerializable();
    }

    public static final Creator<NewsViewDataItem> CREATOR = new Creator<NewsViewDataItem>() {
        @Override
        public NewsViewDataItem createFromParcel(Parcel in) {
            return new NewsViewDataItem(in);
        }

        @Override
        public NewsViewDataItem[] newArray(int size) {
            return new NewsViewDataItem[size];
        }
    };
}
