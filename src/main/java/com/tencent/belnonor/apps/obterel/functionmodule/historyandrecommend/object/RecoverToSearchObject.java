/*
 * Carries a list of SoftItem objects between Android components as a Parcelable. The list is its
 * only state, written by writeToParcel and read back by the Parcel constructor that CREATOR calls.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.apps.obterel.object.SoftItem;

import java.util.ArrayList;

/**
 * 软件百宝箱—>智能推荐移动搜索
 */
public class RecoverToSearchObject implements Parcelable {

    public ArrayList<SoftItem> softItems;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is the only value written. The Parcel constructor must read exactly this back,
        // in the same order, or the parcel is misread. Android's writeTypedList writes a -1 length
        // for a null list.
        dest.writeTypedList(softItems);
    }

    public RecoverToSearchObject() {
    }

    protected RecoverToSearchObject(Parcel in) {
        // A -1 length written for a null list makes createTypedArrayList return null, so softItems
        // may be null after unparceling.
        this.softItems = in.createTypedArrayList(SoftItem.CREATOR);
    }

    public static final Parcelable.Creator<RecoverToSearchObject> CREATOR = new Parcelable.Creator<RecoverToSearchObject>() {
        @Override
        public RecoverToSearchObject createFromParcel(Parcel source) {
            return new RecoverToSearchObject(source);
        }

        @Override
        public RecoverToSearchObject[] newArray(int size) {
            return new RecoverToSearchObject[size];
        }
    };
}
