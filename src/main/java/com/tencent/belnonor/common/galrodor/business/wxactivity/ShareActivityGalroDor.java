/*
 * Carries one share activity to its readers and across process boundaries as a Parcelable built on
 * PushNotifyBase. getShareActivityCmd fills a fresh instance from the cache. CREATOR rebuilds one
 * from a Parcel through the protected constructor, which reads fields in exactly the order
 * writeToParcel writes them.
 */
package com.tencent.belnonor.common.galrodor.business.wxactivity;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.service.background.protocol.PushNotifyBase;

public class ShareActivityGalroDor extends PushNotifyBase {
    /**
     * Android finds this static field by name to unparcel the class; both overrides delegate to
     * the Impl methods.
     */
    public static final Parcelable.Creator<ShareActivityGalroDor> CREATOR = new Parcelable.Creator<ShareActivityGalroDor>() {
        public ShareActivityGalroDor createFromParcelImpl(Parcel parcel) {
            return new ShareActivityGalroDor(parcel);
        }

        public ShareActivityGalroDor[] newArrayImpl(int i) {
            return new ShareActivityGalroDor[i];
        }

        @Override
        public ShareActivityGalroDor createFromParcel(Parcel parcel) {
            return this.createFromParcelImpl(parcel);
        }

        @Override
        public ShareActivityGalroDor[] newArray(int i) {
            return this.newArrayImpl(i);
        }
    };
    /**
     * These defaults remain for fields the cache does not fill; in cloud_quavavex_1_0 mode that
     * includes both times and the extra key, value and time.
     */
    public String activityId = "";
    public String linkUrl = "";
    /**
     * Defaults to true, while the cache's own showFlag field starts false.
     */
    public boolean showFlag = true;
    public String title = "";
    public String subTitle = "";
    public String buttonText = "";
    public String picUrl = "";
    public long startTime = 0;
    public long endTime = 0;
    public String extraKey = "";
    public String extraValue = "";
    public long extraTime = 0;
    public String extraInfo = "";


    public ShareActivityGalroDor() {
        super();
    }

    /**
     * super(parcel) must consume the base fields first, mirroring super.writeToParcel, so the
     * reads below start at this class's data.
     */
    protected ShareActivityGalroDor(Parcel parcel) {
        super(parcel);
        this.activityId = parcel.readString();
        this.linkUrl = parcel.readString();
        // showFlag travels as one byte, and any non-zero byte reads as true.
        this.showFlag = parcel.readByte() == 0 ? false : true;
        this.title = parcel.readString();
        this.subTitle = parcel.readString();
        this.buttonText = parcel.readString();
        this.picUrl = parcel.readString();
        // readLong pairs with writeLong; swapping any two reads would misread every field after
        // them.
        this.startTime = parcel.readLong();
        this.endTime = parcel.readLong();
        this.extraKey = parcel.readString();
        this.extraValue = parcel.readString();
        this.extraTime = parcel.readLong();
        this.extraInfo = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(this.activityId);
        parcel.writeString(this.linkUrl);
        // Written as 1 or 0 to match the byte read in the constructor.
        parcel.writeByte((byte) (showFlag ? 1 : 0));
        parcel.writeString(this.title);
        parcel.writeString(this.subTitle);
        parcel.writeString(this.buttonText);
        parcel.writeString(this.picUrl);
        parcel.writeLong(this.startTime);
        parcel.writeLong(this.endTime);
        parcel.writeString(this.extraKey);
        parcel.writeString(this.extraValue);
        parcel.writeLong(this.extraTime);
        parcel.writeString(this.extraInfo);
    }
}
