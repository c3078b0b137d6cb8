/*
 * Parcelable holder for recognized text, an extra string, and the scanType and imageData fields it
 * inherits from BaseModel.
 */
package com.tencent.ep.dococr.core.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TextModel extends BaseModel implements Parcelable {
    public String content;
    public String extra;

    @Override
    public String toString() {
        return "TextModel{" +
                "content=\n" +
                "\n" + content + "\n" +
                "extra='" + extra + '\'' +
                ", scanType=" + scanType +
                '}';
    }

    public TextModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order (content, extra, scanType, imageData), and the Parcel
     * constructor must read them back in exactly that order or every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.extra);
        dest.writeInt(this.scanType);
        dest.writeByteArray(this.imageData);
    }

    protected TextModel(Parcel in) {
        this.content = in.readString();
        this.extra = in.readString();
        this.scanType = in.readInt();
        this.imageData = in.createByteArray();
    }

    /**
     * Android uses this creator to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<TextModel> CREATOR = new Parcelable.Creator<TextModel>() {
        @Override
        public TextModel createFromParcel(Parcel source) {
            return new TextModel(source);
        }

        @Override
        public TextModel[] newArray(int size) {
            return new TextModel[size];
        }
    };
}
