/*
 * Extends the base item data with a topic's id, type, more-available flag, app list and display
 * fields, and passes all of it through an Android Parcel. The Parcel layout puts the base fields
 * first, then the topic's own fields in a fixed order that both the Parcel constructor and
 * writeToParcel must keep. The copy constructor copies the same set of fields.
 */
package com.tencent.belnonor.apps.recommamd.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopicInfo extends BaseItemInfo {
    public String topicId;
    public int topicType = 0;
    public boolean hasMore = false;
    /**
     * AppInfo list
     */
    public List<AppInfo> apps;
    /**
     * The topic's display part as the server sends it (AbsObteRelProtocolHandle.toTopicInfo), the
     * same fields AppInfo carries for an app: subtitle, link, description and link type; then the
     * topic's name and its sort index.
     */
    public String subTitle;
    public String linkUrl;
    public String description;
    public int linkType;
    public String name;
    public int sortIndex;

    public TopicInfo() {
    }

    /**
     * copy constructor
     */
    public TopicInfo(TopicInfo topic) {
        super(topic);
        topicId = topic.topicId;
        topicType = topic.topicType;
        hasMore = topic.hasMore;
        // The list reference is shared, so adding or removing apps through the copy also changes
        // the source topic.
        apps = topic.apps;
        subTitle = topic.subTitle;
        linkUrl = topic.linkUrl;
        description = topic.description;
        linkType = topic.linkType;
        name = topic.name;
        sortIndex = topic.sortIndex;
    }

    protected TopicInfo(Parcel in) {
        super(in);
        topicId = in.readString();
        topicType = in.readInt();
        // hasMore travels as a single byte, 1 or 0.
        hasMore = in.readByte() != 0;
        // Rebuilds each AppInfo with its CREATOR, matching writeTypedList in writeToParcel; a null
        // list written there reads back as null.
        apps = in.createTypedArrayList(AppInfo.CREATOR);
        subTitle = in.readString();
        linkUrl = in.readString();
        description = in.readString();
        linkType = in.readInt();
        name = in.readString();
        sortIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must come first, because the Parcel constructor calls super(in) before
        // it reads the topic's own fields.
        super.writeToParcel(dest, flags);
        dest.writeString(topicId);
        dest.writeInt(topicType);
        dest.writeByte(hasMore ? (byte) 1 : (byte) 0);
        dest.writeTypedList(apps);
        dest.writeString(subTitle);
        dest.writeString(linkUrl);
        dest.writeString(description);
        dest.writeInt(linkType);
        dest.writeString(name);
        dest.writeInt(sortIndex);
    }

    /**
     * As in the base class, the Creator methods delegate to readTopic and newTopicArray.
     */
    public static final Parcelable.Creator<TopicInfo> CREATOR = new Parcelable.Creator<TopicInfo>() {
        public TopicInfo readTopic(Parcel source) {
            return new TopicInfo(source);
        }

        public TopicInfo[] newTopicArray(int size) {
            return new TopicInfo[size];
        }

        @Override
        public TopicInfo createFromParcel(Parcel source) {
            return  readTopic(source);
        }

        @Override
        public TopicInfo[] newArray(int size) {
            return  newTopicArray(size);
        }
    };
}
