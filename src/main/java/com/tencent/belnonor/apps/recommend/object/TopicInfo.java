/*
 * Describes one topic: its titles, images, type and layout settings, flags for expansion and a
 * badge, a validity window, and the RcmAppInfo list it contains. It is Parcelable after the
 * BaseItemInfo part, with writeToParcel and the Parcel constructor sharing one field order. The
 * copy constructor gives the copy its own apps list holding the same app objects.
 */
package com.tencent.belnonor.apps.recommend.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;

/**
 * 实体Topic定义
 */
public class TopicInfo extends BaseItemInfo
{

    public String title;

    public int type = 0;
    public boolean expanded = false;
    /**
     * Parcelled as a typed list, so each app is rebuilt as a new RcmAppInfo on the reading side,
     * and a null list stays null.
     */
    public List<RcmAppInfo> apps;
    public int sortOrder = -1;

    public String subtitle; //副标题
    public String bgUrl; //背景图片地址

    public String topicId;
    public String name;
    public String iconUrl;
    public String description;
    public int layoutType;
    public int displayMode;
    public boolean showBadge = false;
    // 浮窗图片地址（ObterelYyEntry.windowUrl）
    public String windowUrl;
    // 专题有效期（毫秒）与备注（TopicDetail）
    public long startTime;
    public long endTime;
    public String remark;

    public TopicInfo()
    {
    }

    /**
     * Reads in the same order and with the same types as writeToParcel; booleans come from single
     * bytes, where any non-zero value means true.
     */
    protected TopicInfo(Parcel in)
    {
        super(in);
        this.title = in.readString();
        this.type = in.readInt();
        this.expanded = in.readByte() != 0;
        this.apps = in.createTypedArrayList(RcmAppInfo.CREATOR);
        this.sortOrder = in.readInt();
        this.subtitle = in.readString();
        this.bgUrl = in.readString();
        this.topicId = in.readString();
        this.name = in.readString();
        this.iconUrl = in.readString();
        this.description = in.readString();
        this.layoutType = in.readInt();
        this.displayMode = in.readInt();
        this.showBadge = in.readByte() != 0;
        this.windowUrl = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.remark = in.readString();
    }

    /**
     * Copies every field; apps is always a new, non-null list even when other.apps is null, but it
     * holds the same RcmAppInfo instances. Example: other.apps [a, b] gives a new list [a, b];
     * removing b from the copy leaves other untouched, while changing a shows in both.
     */
    public TopicInfo(TopicInfo other) {
        super(other);
        this.title = other.title;
        this.type = other.type;
        this.expanded = other.expanded;
        this.apps = new ArrayList<>();
        if (other.apps != null && other.apps.size() > 0) {
            this.apps.addAll(other.apps);
        }
        this.sortOrder = other.sortOrder;
        this.subtitle = other.subtitle;
        this.bgUrl = other.bgUrl;
        this.topicId = other.topicId;
        this.name = other.name;
        this.iconUrl = other.iconUrl;
        this.description = other.description;
        this.layoutType = other.layoutType;
        this.displayMode = other.displayMode;
        this.showBadge = other.showBadge;
        this.windowUrl = other.windowUrl;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.remark = other.remark;
    }

    /**
     * Writes BaseItemInfo first, then the fields in the order the Parcel constructor reads them; a
     * new field needs the same position in both, and a line in the copy constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeString(this.title);
        out.writeInt(this.type);
        out.writeByte(this.expanded ? (byte) 1 : (byte) 0);
        out.writeTypedList(this.apps);
        out.writeInt(this.sortOrder);
        out.writeString(this.subtitle);
        out.writeString(this.bgUrl);
        out.writeString(this.topicId);
        out.writeString(this.name);
        out.writeString(this.iconUrl);
        out.writeString(this.description);
        out.writeInt(this.layoutType);
        out.writeInt(this.displayMode);
        out.writeByte(this.showBadge ? (byte) 1 : (byte) 0);
        out.writeString(this.windowUrl);
        out.writeLong(this.startTime);
        out.writeLong(this.endTime);
        out.writeString(this.remark);
    }

    public static final Parcelable.Creator<TopicInfo> CREATOR = new Parcelable.Creator<TopicInfo>()
    {
        // The create helpers only forward, so createFromParcel always builds through the Parcel
        // constructor.
        public TopicInfo create(Parcel parcel)
        {
            return new TopicInfo(parcel);
        }

        public TopicInfo[] create(int size)
        {
            return new TopicInfo[size];
        }

        @Override
        public TopicInfo createFromParcel(Parcel source)
        {
            return create(source);
        }

        @Override
        public TopicInfo[] newArray(int size)
        {
            return create(size);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

}
