/*
 * Describes an item that leads somewhere: a url, scheme, params and target package name, plus a
 * tag text, on top of the shared BaseItemInfo data. The copy constructor and the Parcel pair each
 * handle all five fields, in the order url, scheme, params, packageName, tag.
 */
package com.tencent.belnonor.apps.recommend.object;

import android.os.Parcel;
import android.os.Parcelable;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;

/**
 * Item with a url on top of BaseItemInfo; parcel handling goes through BaseItemInfo, then the url fields.
 */
public class JumpUrlInfo extends BaseItemInfo
{

    public String url;
    public String scheme;
    public String params;
    public String packageName;
    /** The entry's tag text (shown as the item's first tag). */
    public String tag;

    public JumpUrlInfo() {
    }

    /**
     * The fields declared here are all strings, so the copy shares nothing mutable from this
     * class; the super call governs the BaseItemInfo part.
     */
    public JumpUrlInfo(JumpUrlInfo topicInfo) {
        super(topicInfo);
        this.url = topicInfo.url;
        this.scheme = topicInfo.scheme;
        this.params = topicInfo.params;
        this.packageName = topicInfo.packageName;
        this.tag = topicInfo.tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        super.writeToParcel(parcel, i);
        parcel.writeString(this.url);
        parcel.writeString(this.scheme);
        parcel.writeString(this.params);
        parcel.writeString(this.packageName);
        parcel.writeString(this.tag);
    }

    /**
     * Must read after super(parcel) and in writeToParcel's order; a field added to one side only
     * shifts every later read.
     */
    protected JumpUrlInfo(Parcel parcel)
    {
        super(parcel);
        this.url = parcel.readString();
        this.scheme = parcel.readString();
        this.params = parcel.readString();
        this.packageName = parcel.readString();
        this.tag = parcel.readString();
    }

    public static final Parcelable.Creator<JumpUrlInfo> CREATOR = new Parcelable.Creator<JumpUrlInfo>() {
        @Override
        public JumpUrlInfo createFromParcel(Parcel source) {
            return new JumpUrlInfo(source);
        }

        @Override
        public JumpUrlInfo[] newArray(int size) {
            return new JumpUrlInfo[size];
        }
    };
}
