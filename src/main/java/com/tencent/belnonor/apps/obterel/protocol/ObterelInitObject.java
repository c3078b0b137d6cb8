/*
 * Bundles the recommended, featured and top item lists with a request sequence counter and tag
 * names so they can cross a Parcel boundary. writeToParcel and the Parcel constructor handle the
 * fields in the same fixed order: three typed lists, then the counter as a Serializable, then the
 * strings. CREATOR rebuilds instances through that constructor.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ObterelInitObject implements Parcelable {
    public List<BaseItemInfo> recommendItems = new ArrayList<BaseItemInfo>();
    public List<BaseItemInfo> featuredItems = new ArrayList<BaseItemInfo>();
    public List<BaseItemInfo> topItems = new ArrayList<BaseItemInfo>();
    /**
     * Travels as a Serializable, so the receiving side gets a new AtomicInteger holding the
     * written value, not the same object.
     */
    public AtomicInteger requestSeq = new AtomicInteger();
    public List<String> tagNames = new ArrayList<String>();
    
    public ObterelInitObject() {
        
    }
    
    /**
     * Reads must follow the exact order of writeToParcel. A new field has to be added at the same
     * position in both places, or every later read is shifted.
     */
    protected ObterelInitObject(Parcel in) {
        recommendItems = in.createTypedArrayList(BaseItemInfo.CREATOR);
        featuredItems = in.createTypedArrayList(BaseItemInfo.CREATOR);
        topItems = in.createTypedArrayList(BaseItemInfo.CREATOR);
        requestSeq = (AtomicInteger) in.readSerializable();
        tagNames = in.createStringArrayList();
    }
    public static final Parcelable.Creator<ObterelInitObject> CREATOR = new Parcelable.Creator<ObterelInitObject>() {
        
        @Override
        public ObterelInitObject createFromParcel(Parcel source) {
            return new ObterelInitObject(source);
        }
        
        @Override
        public ObterelInitObject[] newArray(int size) {
            return new ObterelInitObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(recommendItems);
        dest.writeTypedList(featuredItems);
        dest.writeTypedList(topItems);
        dest.writeSerializable(requestSeq);
        dest.writeStringList(tagNames);
    }
}
