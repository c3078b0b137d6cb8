/*
 * Describes one app to download, giving its name, used as the saved file name and task key, its
 * URL, id and optional backup URLs, and implements Parcelable so it can be written to and rebuilt
 * from a Parcel.
 */
package com.tencent.wscl.wsdownloader.access;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class LDownloadInfo implements Parcelable {
    public String appName;
    public String appUrl;
    public String appId;

    public List<String> backupUrls;

    public LDownloadInfo(){

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appName);
        dest.writeString(this.appUrl);
        dest.writeString(this.appId);
        dest.writeStringList(this.backupUrls);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing either order alone
     * would shift values into the wrong fields.
     */
    protected LDownloadInfo(Parcel in) {
        this.appName = in.readString();
        this.appUrl = in.readString();
        this.appId = in.readString();
        this.backupUrls = in.createStringArrayList();
    }

    public static final Parcelable.Creator<LDownloadInfo> CREATOR = new Parcelable.Creator<LDownloadInfo>() {
        @Override
        public LDownloadInfo createFromParcel(Parcel source) {
            return new LDownloadInfo(source);
        }

        @Override
        public LDownloadInfo[] newArray(int size) {
            return new LDownloadInfo[size];
        }
    };
}
