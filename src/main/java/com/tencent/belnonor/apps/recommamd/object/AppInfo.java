package com.tencent.belnonor.apps.recommamd.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One recommended app of a topic or banner, as the recommendation protocols fill it. The size is
 * in KB and the version code is kept as text.
 */
public class AppInfo extends BaseItemInfo {
    public String packageName;
    public String name;
    public String iconUrl;
    public String downloadUrl;
    public String versionName;
    public String versionCode;
    public String certMd5;
    public String md5;
    public long size;
    public int downloadCount;
    public float score;
    public String producer;
    public long publishTime;
    public String category;
    public String subTitle;
    public String description;
    public String linkUrl;
    public List<String> screenshotUrls;
    public String extraInfo;
    public String channel;
    /**
     * 0 to 2; 1 marks an app from the user's history.
     */
    public int type;
    public int linkType;
    public int installType;
    public int retryCount;

    public AppInfo() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, after the BaseItemInfo fields.
     */
    protected AppInfo(Parcel in) {
        super(in);
        packageName = in.readString();
        name = in.readString();
        iconUrl = in.readString();
        downloadUrl = in.readString();
        versionName = in.readString();
        versionCode = in.readString();
        certMd5 = in.readString();
        md5 = in.readString();
        size = in.readLong();
        downloadCount = in.readInt();
        score = in.readFloat();
        producer = in.readString();
        publishTime = in.readLong();
        category = in.readString();
        subTitle = in.readString();
        description = in.readString();
        linkUrl = in.readString();
        screenshotUrls = in.createStringArrayList();
        extraInfo = in.readString();
        channel = in.readString();
        type = in.readInt();
        linkType = in.readInt();
        installType = in.readInt();
        retryCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(packageName);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(downloadUrl);
        dest.writeString(versionName);
        dest.writeString(versionCode);
        dest.writeString(certMd5);
        dest.writeString(md5);
        dest.writeLong(size);
        dest.writeInt(downloadCount);
        dest.writeFloat(score);
        dest.writeString(producer);
        dest.writeLong(publishTime);
        dest.writeString(category);
        dest.writeString(subTitle);
        dest.writeString(description);
        dest.writeString(linkUrl);
        dest.writeStringList(screenshotUrls);
        dest.writeString(extraInfo);
        dest.writeString(channel);
        dest.writeInt(type);
        dest.writeInt(linkType);
        dest.writeInt(installType);
        dest.writeInt(retryCount);
    }

    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            return new AppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
