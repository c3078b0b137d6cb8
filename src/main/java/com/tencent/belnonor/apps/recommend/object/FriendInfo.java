/*
 * Holds one friend's name, avatar URL, numeric uin, affinity and signature, and is Parcelable so
 * it can travel inside FlatAppInfo and FlatTopicInfo. Equality goes by uin when this friend's uin
 * is positive, which addFriends relies on to skip duplicates.
 */
package com.tencent.belnonor.apps.recommend.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 实体FriendInfo
 */
public class FriendInfo implements Parcelable
{

    public String name;
    public String avatarUrl;
    public long uin;
    public float affinity;
    public String signature;

    public FriendInfo()
    {
        super();
    }

    /**
     * Two FriendInfo with the same positive uin are equal whatever their names; when this uin is 0
     * or negative, only the same instance is equal.
     */
    @Override
    public boolean equals(Object otherObject)
    {
        if (otherObject != null && otherObject instanceof FriendInfo)
        {
            if (uin > 0)
            {
                return uin == ((FriendInfo) otherObject).uin;
            }
        }
        return super.equals(otherObject);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // The order is name, avatarUrl, affinity, uin, signature, not the declaration order; the
        // Parcel constructor must read the same sequence.
        out.writeString(this.name);
        out.writeString(this.avatarUrl);
        out.writeFloat(affinity);
        out.writeLong(uin);
        out.writeString(this.signature);
    }

    protected FriendInfo(Parcel in)
    {
        this.name = in.readString();
        this.avatarUrl = in.readString();
        this.affinity = in.readFloat();
        uin = in.readLong();
        this.signature = in.readString();
    }

    public static final Parcelable.Creator<FriendInfo> CREATOR = new Parcelable.Creator<FriendInfo>()
    {
        public FriendInfo create(Parcel parcel)
        {
            return new FriendInfo(parcel);
        }

        public FriendInfo[] create(int size)
        {
            return new FriendInfo[size];
        }

        @Override
        public FriendInfo createFromParcel(Parcel parcel)
        {
            return create(parcel);
        }

        @Override
        public FriendInfo[] newArray(int size)
        {
            return create(size);
        }
    };

}
