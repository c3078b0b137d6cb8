/*
 * Parcelable topic of software items with the same fields and parcel layout as RecommendTopicItem.
 * Only topicId, softItems and title are written and read, in that order, so displayType and
 * sortOrder are zero after unparcelling. Both parcel methods must change together to keep the
 * order aligned.
 */
package com.tencent.belnonor.apps.obterel.v2.recommend.data.item.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

import java.util.List;

public class TopicItem implements Parcelable {

    /**
     * The id and title start empty, and softItems stays null until set.
     */
    public TopicItem(){
        this.topicId = "";
        this.title = "";
        displayType = 0;
        sortOrder = 0;
    }

    public String topicId;
    public List<SoftItem> softItems;
    public String title;
    public int displayType;
    public int sortOrder;

    protected TopicItem(Parcel in) {
        topicId = in.readString();
        // Each element is rebuilt through SoftItem.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        softItems = in.createTypedArrayList(SoftItem.CREATOR);
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(topicId);
        dest.writeTypedList(softItems);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild instances and arrays from a parcel.
     */
    public static final Creator<TopicItem> CREATOR = new Creator<TopicItem>() {
        @Override
        public TopicItem createFromParcel(Parcel in) {
            return new TopicItem(in);
        }

        @Override
        public TopicItem[] newArray(int size) {
            return new TopicItem[size];
        }
    };
}
