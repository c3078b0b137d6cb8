/*
 * Pairs one recommended app with a list of friends and an int of flags, and carries the three
 * across a Parcel. writeToParcel puts app, friends, then flags, and the Parcel constructor reads
 * them back in that order; remark and tags are not part of the parcel.
 */
package com.tencent.belnonor.apps.recommend.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Application进一步封装，主要增加了好友使用等信息
 */
public class FlatAppInfo implements Parcelable
{

    public RcmAppInfo app;
    public List<FriendInfo> friends;
    public int flags;

    private String remark = null;

    /**
     * Needs app to be set, since it reads app.packageName with no null check.
     */
    public String getPackageName()
    {
        return app.packageName;
    }

    private List<String> tags = null;

    public FlatAppInfo()
    {

    }
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeParcelable(app, 0);
        parcel.writeList(friends);
        parcel.writeInt(flags);
    }

    protected FlatAppInfo(Parcel parcel)
    {
        app = parcel.readParcelable(RcmAppInfo.class.getClassLoader());
        // friends is a fresh list here, left empty when a null list was written, so it is never
        // null after unparceling.
        friends = new ArrayList<FriendInfo>();
        parcel.readList(friends, FriendInfo.class.getClassLoader());
        flags = parcel.readInt();
    }

    public static final Parcelable.Creator<FlatAppInfo> CREATOR = new Parcelable.Creator<FlatAppInfo>()
    {
        public FlatAppInfo create(Parcel parcel)
        {
            return new FlatAppInfo(parcel);
        }

        public FlatAppInfo[] create(int size)
        {
            return new FlatAppInfo[size];
        }

        @Override
        public FlatAppInfo createFromParcel(Parcel source)
        {
            return create(source);
        }

        @Override
        public FlatAppInfo[] newArray(int size)
        {
            return create(size);
        }

    };

}
