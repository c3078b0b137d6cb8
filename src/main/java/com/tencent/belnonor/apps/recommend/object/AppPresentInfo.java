package com.tencent.belnonor.apps.recommend.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用附带的礼包信息
 */
public class AppPresentInfo implements Parcelable
{
    public String presentId;
    public String title;
    public String presentDesc;
    public String icon;
    public String url;

    /**
     * Time range in which the present can be received, in milliseconds.
     */
    public long startTime;
    public long endTime;

    public AppPresentInfo()
    {
    }

    protected AppPresentInfo(Parcel in)
    {
        this.presentId = in.readString();
        this.title = in.readString();
        this.presentDesc = in.readString();
        this.icon = in.readString();
        this.url = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(this.presentId);
        out.writeString(this.title);
        out.writeString(this.presentDesc);
        out.writeString(this.icon);
        out.writeString(this.url);
        out.writeLong(this.startTime);
        out.writeLong(this.endTime);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<AppPresentInfo> CREATOR = new Parcelable.Creator<AppPresentInfo>()
    {
        @Override
        public AppPresentInfo createFromParcel(Parcel source)
        {
            return new AppPresentInfo(source);
        }

        @Override
        public AppPresentInfo[] newArray(int size)
        {
            return new AppPresentInfo[size];
        }
    };
}
