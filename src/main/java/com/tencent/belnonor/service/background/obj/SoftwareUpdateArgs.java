/*
 * Parcelable argument bundle for a software update: file size, download address, version name,
 * package name, local file path, a force flag and an arrival time. Fields are written and read in
 * that declared order, so both methods must change together.
 */
package com.tencent.belnonor.service.background.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class SoftwareUpdateArgs implements Parcelable {
    /**
     * 文件大小
     */
    public long fileSize = 0;
    /**
     * 下载路径
     */
    public String downloadUrl = null;
    /**
     * 软件名称
     */
    public String versionName = null;
    /**
     * 包名
     */
    public String packageName = null;

    /**
     * 文件名
     */
    public String filePath = null;
    /** 
     * 是否强制升级
     */
    public boolean forceUpdate = true;

    /**
     * 消息到达时间（自然时间）
     */
    public long timestamp = 0L;

    /**
     * A default instance asks for a forced update, since forceUpdate starts as true, while size
     * and time start at 0 and the strings at null.
     */
    public SoftwareUpdateArgs() {
    }

    protected SoftwareUpdateArgs(Parcel in) {
        this.fileSize = in.readLong();
        this.downloadUrl = in.readString();
        this.versionName = in.readString();
        this.packageName = in.readString();
        this.filePath = in.readString();
        // A byte of 1 restores true and 0 restores false, and null strings written by writeString
        // come back as null from readString.
        this.forceUpdate = in.readByte() != 0;
        this.timestamp = in.readLong();
    }

    public static final Creator<SoftwareUpdateArgs> CREATOR = new Creator<SoftwareUpdateArgs>() {
        @Override
        public SoftwareUpdateArgs createFromParcel(Parcel source) {
            return new SoftwareUpdateArgs(source);
        }

        @Override
        public SoftwareUpdateArgs[] newArray(int size) {
            return new SoftwareUpdateArgs[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.fileSize);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.versionName);
        dest.writeString(this.packageName);
        dest.writeString(this.filePath);
        dest.writeByte(this.forceUpdate ? (byte) 1 : (byte) 0);
        dest.writeLong(this.timestamp);
    }
}
