/*
 * Holds the first and second base items of a two-card entry and can travel as a Parcelable or be
 * serialized. Each card is parcelled as a nested Parcelable that may be null, first card before
 * second.
 */
package com.tencent.belnonor.apps.news.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 存储TWOCARD信息的实体对象
 */

public class TwoCardInfo implements Parcelable, Serializable {
    public NewsBaseInfoItem firstCard;
    public NewsBaseInfoItem secondCard;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(firstCard, flags);
        dest.writeParcelable(secondCard, flags);
    }

    public TwoCardInfo() {
    }

    protected TwoCardInfo(Parcel in) {
        // Reads must keep the write order, first card and then second; the loader passed in must
        // be able to resolve NewsBaseInfoItem, the type written.
        firstCard = in.readParcelable(NewsViewDataItem.class.getClassLoader());
        secondCard = in.readParcelable(NewsViewDataItem.class.getClassLoader());
    }

    public static final Creator<TwoCardInfo> CREATOR = new Creator<TwoCardInfo>() {
        @Override
        public TwoCardInfo createFromParcel(Parcel in) {
            return new TwoCardInfo(in);
        }

        @Override
        public TwoCardInfo[] newArray(int size) {
            return new TwoCardInfo[size];
        }
    };
}
