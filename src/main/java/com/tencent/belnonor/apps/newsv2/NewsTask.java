/*
 * A SecondaryTab that is Parcelable but carries no state: writeToParcel writes nothing and the
 * Parcel constructor reads nothing, so parceling yields a fresh empty instance.
 */
package com.tencent.belnonor.apps.newsv2;

import android.os.Parcel;
import android.os.Parcelable;

import app.home.tab.SecondaryTab;

public class NewsTask extends SecondaryTab implements Parcelable {
    public NewsTask() {
    }

    protected NewsTask(Parcel in) {
    }

    /**
     * The Parcelable protocol finds this field to rebuild instances, so it must stay public static
     * final and named CREATOR.
     */
    public static final Creator<NewsTask> CREATOR = new Creator<NewsTask>() {
        @Override
        public NewsTask createFromParcel(Parcel in) {
            return new NewsTask(in);
        }

        @Override
        public NewsTask[] newArray(int size) {
            return new NewsTask[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
