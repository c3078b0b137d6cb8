/*
 * Holds the state of one download as public fields and passes it through an Android Parcel.
 * writeToParcel writes the fields in a fixed order, and NetworkLoadTaskCreator reads them back in
 * that same order into a new object. The fields type, thread, listener and tempPath are never
 * written. A task rebuilt from a parcel therefore has them at their constructor defaults: 0, null,
 * null and "".
 */
package com.tencent.securedownload.sdk.common.module.networkload;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkLoadTask implements Parcelable
{

    public static final Parcelable.Creator<NetworkLoadTask> CREATOR = new NetworkLoadTaskCreator();

    public String url;

    public long downloadedSize;

    public int type;

    public float progress;

    public boolean autoInstall = false;

    public int status = -2;

    public String savePath;

    public String fileName;

    public long fileSize = -1;

    public int speed;

    public int errorCode = 0;

    public boolean isPaused = false;

    public String errorMessage = "";

    public transient Thread thread;

    public loader.DownloadListener listener;

    public transient String tempPath = "";

    public int versionCode = -1;

    public String packageName = "";

    public String signature;

    public boolean isUpdate = false;

    public String channel;

    public int state = 0;

    /**
     * Returns true only when state is exactly 1. The default 0, and any other value, gives false.
     */
    public boolean isStateSet()
    {
        if (this.state == 1)
        {
            return true;
        }
        return false;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        // The write order is a contract with NetworkLoadTaskCreator.createFromParcel. Adding,
        // removing or moving a write here without the same change there makes every later read
        // take the wrong bytes.
        parcel.writeString(this.url);
        // Each boolean goes out as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        byte one = 1;
        byte value = one;

        if (!this.autoInstall)
        {
            value = 0;
        }

        parcel.writeByte(value);
        parcel.writeInt(this.status);
        parcel.writeString(this.savePath);
        parcel.writeString(this.fileName);
        parcel.writeLong(this.fileSize);
        parcel.writeLong(this.downloadedSize);
        parcel.writeFloat(this.progress);

        // The same 1/0 byte encoding is reused for isPaused and, below, for isUpdate.
        value = one;

        if (!this.isPaused)
        {
            value = 0;
        }

        parcel.writeByte(value);
        parcel.writeInt(this.speed);
        parcel.writeInt(this.errorCode);
        parcel.writeString(this.errorMessage);
        parcel.writeInt(this.versionCode);
        parcel.writeString(this.packageName);
        parcel.writeString(this.signature);

        value = one;

        if (!this.isUpdate)
        {
            value = 0;
        }

        parcel.writeByte(value);
        parcel.writeString(this.channel);
        parcel.writeInt(this.state);
    }
}
