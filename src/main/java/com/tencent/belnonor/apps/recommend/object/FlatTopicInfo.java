/*
 * Groups FlatAppInfo entries and a few friends under one topic with its text, icon and display
 * type, parcelled after the BaseItemInfo part. addFriends fills the friends list with distinct,
 * positive-uin entries up to four. The copy constructor shares the apps and friends lists rather
 * than copying them, so a change made through one object shows in the other.
 */
package com.tencent.belnonor.apps.recommend.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;

public class FlatTopicInfo extends BaseItemInfo
{

    public List<FlatAppInfo> apps;
    public List<FriendInfo> friends;
    public String description;
    public String topicId;
    public String iconUrl;
    /**
     * How FriendAppRecommendActivity shows the apps: 2 a list, any other value a grid. The
     * server's flat topic carries none, so a fetched topic stays 0 (a grid).
     */
    public int displayType;

    /**
     * Creates the list on first use, then appends each incoming friend whose uin is above 0 and
     * that is not already present (FriendInfo.equals matches by uin), stopping once four are held.
     * Example: holding 3 and given uins [5 (already held), 0, 9, 10], 5 is skipped, 0 is skipped,
     * 9 makes four and the loop ends before 10.
     */
    public void addFriends(List<FriendInfo> infos) {
        if (friends == null) {
            friends = new ArrayList<>();
        }

        if (friends.size() < 4 && infos != null && infos.size() > 0) {
            for (FriendInfo info : infos) {
                if (!friends.contains(info) && info.uin > 0) {
                    friends.add(info);
                    if (friends.size() >= 4) {
                        break;
                    }
                }
            }
        }
    }

    public FlatTopicInfo(FlatTopicInfo other) {
        super(other);
        this.apps = other.apps;
        this.friends = other.friends;
        this.description = other.description;
        this.topicId = other.topicId;
        this.iconUrl = other.iconUrl;
        this.displayType = other.displayType;
    }

    public FlatTopicInfo() {

    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        super.writeToParcel(parcel, i);
        parcel.writeTypedList(apps);
        parcel.writeTypedList(friends);
        parcel.writeString(description);
        parcel.writeString(topicId);
        parcel.writeString(iconUrl);
        parcel.writeInt(displayType);
    }

    protected FlatTopicInfo(Parcel parcel)
    {
        super(parcel);
        // createTypedArrayList gives null where a null list was written, so apps and friends can
        // be null after unparceling.
        apps = parcel.createTypedArrayList(FlatAppInfo.CREATOR);
        friends = parcel.createTypedArrayList(FriendInfo.CREATOR);
        description = parcel.readString();
        topicId = parcel.readString();
        iconUrl = parcel.readString();
        displayType = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FlatTopicInfo> CREATOR = new Parcelable.Creator<FlatTopicInfo>()
    {
        public FlatTopicInfo create(Parcel parcel)
        {
            return new FlatTopicInfo(parcel);
        }

        public FlatTopicInfo[] create(int size)
        {
            return new FlatTopicInfo[size];
        }

        @Override
        public FlatTopicInfo createFromParcel(Parcel source)
        {
            return create(source);
        }

        @Override
        public FlatTopicInfo[] newArray(int size)
        {
            return create(size);
        }

    };

}
