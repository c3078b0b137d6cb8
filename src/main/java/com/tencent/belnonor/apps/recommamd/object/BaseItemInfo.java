/*
 * Common data for a listed item (display texts, title, id, image URL, type, status and a new flag)
 * that can be copied or sent through an Android Parcel. The Parcel constructor must read the
 * fields in exactly the order writeToParcel writes them. That order is not the declaration order:
 * title comes third, right after the first two texts.
 */
package com.tencent.belnonor.apps.recommamd.object;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseItemInfo implements Parcelable {
    /**
     * Starts at 3 unless a copy or a parcel sets it.
     */
    public int itemType = 3;
    public int status;
    public String primaryText;
    public String secondaryText;
    public String tertiaryText;
    public String quaternaryText;
    public String title;
    public String itemId;
    public String imageUrl;
    /** Marks an item the server lists as new (ObterelRecoverLogic raises its new-topic flags from it). */
    public boolean isNew;

    public BaseItemInfo() {
    }

    /**
     * copy constructor
     */
    public BaseItemInfo(BaseItemInfo item) {
        // Copies all ten fields. A new field has to be added here, in the Parcel constructor and
        // in writeToParcel.
        primaryText = item.primaryText;
        secondaryText = item.secondaryText;
        title = item.title;
        tertiaryText = item.tertiaryText;
        quaternaryText = item.quaternaryText;
        itemType = item.itemType;
        status = item.status;
        itemId = item.itemId;
        imageUrl = item.imageUrl;
        isNew = item.isNew;
    }

    protected BaseItemInfo(Parcel in) {
        primaryText = in.readString();
        secondaryText = in.readString();
        title = in.readString();
        tertiaryText = in.readString();
        quaternaryText = in.readString();
        itemType = in.readInt();
        status = in.readInt();
        itemId = in.readString();
        imageUrl = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false; any nonzero value reads back
        // as true.
        isNew = in.readInt() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: primaryText, secondaryText, title, tertiaryText, quaternaryText, itemType,
        // status, itemId, imageUrl, isNew. Subclasses append their own fields after these.
        dest.writeString(primaryText);
        dest.writeString(secondaryText);
        dest.writeString(title);
        dest.writeString(tertiaryText);
        dest.writeString(quaternaryText);
        dest.writeInt(itemType);
        dest.writeInt(status);
        dest.writeString(itemId);
        dest.writeString(imageUrl);
        dest.writeInt(isNew ? 1 : 0);
    }

    /**
     * Both Creator methods only delegate to the helpers readItem and newItemArray.
     */
    public static final Parcelable.Creator<BaseItemInfo> CREATOR = new Parcelable.Creator<BaseItemInfo>() {
        public BaseItemInfo readItem(Parcel source) {
            return new BaseItemInfo(source);
        }

        public BaseItemInfo[] newItemArray(int size) {
            return new BaseItemInfo[size];
        }

        @Override
        public BaseItemInfo createFromParcel(Parcel source) {
            return readItem(source);
        }

        @Override
        public BaseItemInfo[] newArray(int size) {
            return newItemArray(size);
        }
    };
}
