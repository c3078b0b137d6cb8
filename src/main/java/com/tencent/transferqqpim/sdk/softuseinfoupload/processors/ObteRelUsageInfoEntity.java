/*
 * Holds one usage record: its type and from codes, the app's identity fields, its outcome and
 * size, and free-text extras. ObteRelUsageInfoDao stores and reads it field by field, and
 * ObteRelReportProtocolHandle copies it into a report entry. writeToParcel and the Parcel
 * constructor let it pass through Android Parcels via CREATOR.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload.processors;

import android.os.Parcel;
import android.os.Parcelable;

public class ObteRelUsageInfoEntity implements Parcelable {
    /**
     * Required by Parcelable; it delegates to the protected Parcel constructor below.
     */
    public static final Creator CREATOR = new ObteRelUsageInfoEntityCreator();
    /**
     * Values for from; the DAO stores them in the sourcetype column.
     */
    public static final int FROM_FRIEND = 10;
    public static final int FROM_INITIAL = 7;
    public static final int FROM_MORE = 9;
    public static final int FROM_PARALLET = 3;
    public static final int FROM_RECOVER = 1;
    public static final int FROM_SERIAL = 4;
    public static final int FROM_OBTEREL_BANNER = 5;
    public static final int FROM_OBTEREL_SOFT = 6;
    public static final int FROM_TOPIC = 8;
    public static final int FROM_UPDATE = 2;
    /**
     * Values for type; the report builder passes 1 to 5 through unchanged.
     */
    public static final int TYPE_DOWNLOAD = 1;
    public static final int TYPE_DOWNLOAD_FAIL = 5;
    public static final int TYPE_DOWNLOAD_SUCCESS = 3;
    public static final int TYPE_EXPOSE = 2;
    public static final int TYPE_INSTALL_SUCCESS = 4;
    public String appName;
    public String bussinessStream;
    public String categoryId;
    public String certMd5;
    public String cloudExt;
    /**
     * extend is stored and parceled but not copied into the report.
     */
    public String extend;
    public int fileSize;
    public int from;
    public boolean isFail;
    public boolean isRecommend;
    public String packageName;
    public int type;
    public String topicId;
    public String url;
    public String versionName;
    public int versionCode;

    /**
     * This constructor leaves extend null.
     */
    public ObteRelUsageInfoEntity(int type, int from, String appName, String packageName, String versionName, int versionCode, String certMd5, boolean isRecommend, boolean isFail, int fileSize, String url, String categoryId, String topicId, String bussinessStream, String cloudExt) {
        this.type = type;
        this.from = from;
        this.appName = appName;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.certMd5 = certMd5;
        this.isRecommend = isRecommend;
        this.isFail = isFail;
        this.fileSize = fileSize;
        this.url = url;
        this.categoryId = categoryId;
        this.topicId = topicId;
        this.bussinessStream = bussinessStream;
        this.cloudExt = cloudExt;
    }

    /**
     * This constructor leaves categoryId, topicId, bussinessStream and cloudExt null.
     */
    public ObteRelUsageInfoEntity(int type, int from, String appName, String packageName, String versionName, int versionCode, String certMd5, boolean isRecommend, boolean isFail, int fileSize, String url, String extend) {
        this.type = type;
        this.from = from;
        this.appName = appName;
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.certMd5 = certMd5;
        this.isRecommend = isRecommend;
        this.isFail = isFail;
        this.fileSize = fileSize;
        this.url = url;
        this.extend = extend;
    }

    /**
     * Leaves every field at its default; ObteRelUsageInfoDao fills one in from each cursor row.
     */
    public ObteRelUsageInfoEntity() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor read for read, so a new field needs the
     * same position in both. Booleans travel as single bytes, 1 for true and 0 for false.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.type);
        parcel.writeInt(this.from);
        parcel.writeString(this.appName);
        parcel.writeString(this.packageName);
        parcel.writeString(this.versionName);
        parcel.writeInt(this.versionCode);
        parcel.writeString(this.certMd5);
        parcel.writeByte((byte) (this.isRecommend ? 1 : 0));
        parcel.writeString(this.extend);
        parcel.writeByte((byte) (!this.isFail ? 0 : 1));
        parcel.writeInt(this.fileSize);
        parcel.writeString(this.url);
        parcel.writeString(this.categoryId);
        parcel.writeString(this.topicId);
        parcel.writeString(this.bussinessStream);
        parcel.writeString(this.cloudExt);
    }

    /**
     * Any nonzero byte reads as true for both flags, so a written 1 round-trips; for example,
     * isFail written as 1 reads back as true.
     */
    protected ObteRelUsageInfoEntity(Parcel parcel) {
        boolean fail = true;
        this.type = parcel.readInt();
        this.from = parcel.readInt();
        this.appName = parcel.readString();
        this.packageName = parcel.readString();
        this.versionName = parcel.readString();
        this.versionCode = parcel.readInt();
        this.certMd5 = parcel.readString();
        this.isRecommend = parcel.readByte() != (byte) 0;
        this.extend = parcel.readString();
        if (parcel.readByte() == (byte) 0) {
            fail = false;
        }
        this.isFail = fail;
        this.fileSize = parcel.readInt();
        this.url = parcel.readString();
        this.categoryId = parcel.readString();
        this.topicId = parcel.readString();
        this.bussinessStream = parcel.readString();
        this.cloudExt = parcel.readString();
    }
}
