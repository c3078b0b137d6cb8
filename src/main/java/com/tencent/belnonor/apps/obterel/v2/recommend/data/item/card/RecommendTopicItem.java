/*
 * Parcelable topic of software items that SoftwareListActivity receives as an intent extra and
 * shows as a list. The parcel carries only topicId, softItems and title, so a copy rebuilt from a
 * parcel has displayType and sortOrder at Java's default zero. writeToParcel and the Parcel
 * constructor must keep the same field order, or reads shift onto the wrong fields.
 */
package com.tencent.belnonor.apps.obterel.v2.recommend.data.item.card;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

import java.util.List;

public class RecommendTopicItem implements Parcelable {

    /**
     * Starts the id and title as empty strings and leaves softItems null, so callers must check
     * the list before using it.
     */
    public RecommendTopicItem() {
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

    protected RecommendTopicItem(Parcel in) {
        topicId = in.readString();
        // Uses SoftItem.CREATOR to rebuild each element. An absent list written by writeTypedList
        // comes back as null.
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
     * Lets Android rebuild instances from a parcel and allocate typed arrays of them.
     */
    public static final Parcelable.Creator<RecommendTopicItem> CREATOR = new Parcelable.Creator<RecommendTopicItem>() {
        @Override
        public RecommendTopicItem createFromParcel(Parcel in) {
            return new RecommendTopicItem(in);
        }

        @Override
        public RecommendTopicItem[] newArray(int size) {
            return new RecommendTopicItem[size];
        }
    };
}
