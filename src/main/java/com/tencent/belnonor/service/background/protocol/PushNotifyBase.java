package com.tencent.belnonor.service.background.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base push message; compareTo orders by sortKey, smaller first, falling back to pushId when both
 * sortKeys are 0.
 */
public class PushNotifyBase implements Parcelable, Comparable {
    /**
     * The push id
     */
    public Integer pushId;
    /**
     * The display order of push msg from server<p>
     * 数值小的先弹出
     */
    public Long sortKey;

    public PushNotifyBase() {
    }

    @Override
    public int compareTo(Object another) {
        PushNotifyBase base = (PushNotifyBase) another;
        // The pushIds decide the order only when both sortKeys are 0; otherwise the keys decide.
        if (this.sortKey == 0 && base.sortKey == 0) {
            return this.pushId.compareTo(base.pushId);
        } else {
            return this.sortKey.compareTo(base.sortKey);
        }
    }

    /** 实现Parcelable接口**/
    public static final Creator<PushNotifyBase> CREATOR = new Creator<PushNotifyBase>() {

        @Override
        public PushNotifyBase createFromParcel(Parcel in) {
            return new PushNotifyBase(in);
        }

        @Override
        public PushNotifyBase[] newArray(int size) {
            return new PushNotifyBase[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeValue tags each boxed value with its type, so a null pushId or sortKey comes back
        // as null.
        out.writeValue(pushId);
        out.writeValue(sortKey);
    }

    /** 实现Parcelable接口结束 **/

    protected PushNotifyBase(Parcel in) {
        this.pushId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.sortKey = (Long) in.readValue(Long.class.getClassLoader());
    }

}
