package com.tencent.belnonor.apps.news.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Uploads the approve scores of read news.
 */
public interface IUpdateNewsApproveProtocol {

    void updateApproves(List<NewsApproveItem> approves);

    /**
     * One read news: its title and approve score. Parcelable, as it travels in the
     * update_approve broadcast.
     */
    class NewsApproveItem implements Parcelable {
        public String title;
        public int score;

        public NewsApproveItem() {
        }

        protected NewsApproveItem(Parcel in) {
            title = in.readString();
            score = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeInt(score);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<NewsApproveItem> CREATOR = new Creator<NewsApproveItem>() {
            @Override
            public NewsApproveItem createFromParcel(Parcel in) {
                return new NewsApproveItem(in);
            }

            @Override
            public NewsApproveItem[] newArray(int size) {
                return new NewsApproveItem[size];
            }
        };
    }
}
