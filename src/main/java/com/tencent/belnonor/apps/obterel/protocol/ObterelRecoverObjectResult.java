/*
 * Holds the result of a recover request. Result items are grouped into installed, uninstalled,
 * updatable, ignored, recommended, featured, top and banner lists, together with a sequence
 * counter, tag names, flags and a total count. The class is Parcelable: writeToParcel writes six
 * typed lists, the counter as a Serializable, two more typed lists, the tag strings and then two
 * ints, and the Parcel constructor reads them back in that same order. CREATOR rebuilds instances
 * through that constructor.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 软件宝盒恢复请求结果包装
 */
public class ObterelRecoverObjectResult implements Parcelable {
    public List<BaseItemInfo> installedItems = new ArrayList<BaseItemInfo>();
    public List<BaseItemInfo> uninstalledItems = new ArrayList<BaseItemInfo>();
    public List<BaseItemInfo> updatableItems = new ArrayList<BaseItemInfo>();
    public List<BaseItemInfo> ignoredItems = new ArrayList<BaseItemInfo>();
    public List<BaseItemInfo> recommendedItems = new ArrayList<BaseItemInfo>();
    public List<BaseItemInfo> featuredItems = new ArrayList<BaseItemInfo>();
    /**
     * Serialized between featuredItems and topItems, so the receiving side gets a new
     * AtomicInteger holding the written value.
     */
    public AtomicInteger requestSeq = new AtomicInteger();
    public List<BaseItemInfo> topItems = new ArrayList<BaseItemInfo>();
    public List<BaseItemInfo> bannerItems = new ArrayList<BaseItemInfo>();
    public List<String> tagNames = new ArrayList<String>();
    /**
     * A field separate from the flags parameter of writeToParcel.
     */
    public int flags;
    public int totalCount;
    
    public ObterelRecoverObjectResult() {
        
    }
    /**
     * The read order mirrors writeToParcel exactly, including requestSeq in the middle. Any
     * mismatch would shift every later read.
     */
    protected ObterelRecoverObjectResult(Parcel in) {
        installedItems = in.createTypedArrayList(BaseItemInfo.CREATOR);
        uninstalledItems = in.createTypedArrayList(BaseItemInfo.CREATOR);
        updatableItems = in.createTypedArrayList(BaseItemInfo.CREATOR);
        ignoredItems = in.createTypedArrayList(BaseItemInfo.CREATOR);
        recommendedItems = in.createTypedArrayList(BaseItemInfo.CREATOR);
        featuredItems = in.createTypedArrayList(BaseItemInfo.CREATOR);
        requestSeq = (AtomicInteger) in.readSerializable();
        topItems = in.createTypedArrayList(BaseItemInfo.CREATOR);
        bannerItems = in.createTypedArrayList(BaseItemInfo.CREATOR);
        tagNames = in.createStringArrayList();
        flags = in.readInt();
        totalCount = in.readInt();
    }
    public static final Parcelable.Creator<ObterelRecoverObjectResult> CREATOR = new Parcelable.Creator<ObterelRecoverObjectResult>() {
        
        @Override
        public ObterelRecoverObjectResult createFromParcel(Parcel source) {
            return new ObterelRecoverObjectResult(source);
        }
        
        @Override
        public ObterelRecoverObjectResult[] newArray(int size) {
            return new ObterelRecoverObjectResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(installedItems);
        dest.writeTypedList(uninstalledItems);
        dest.writeTypedList(updatableItems);
        dest.writeTypedList(ignoredItems);
        dest.writeTypedList(recommendedItems);
        dest.writeTypedList(featuredItems);
        dest.writeSerializable(requestSeq);
        dest.writeTypedList(topItems);
        dest.writeTypedList(bannerItems);
        dest.writeStringList(tagNames);
        // The this. prefix is needed because the flags parameter shadows the field; without it,
        // the Parcelable write flags would be written in place of the field.
        dest.writeInt(this.flags);
        dest.writeInt(totalCount);
    }
}
