/*
 * Rebuilds a NetworkLoadTask from a parcel by filling a freshly constructed object field by field.
 * Fields that are never parcelled keep the defaults that the constructor sets.
 */
package com.tencent.securedownload.sdk.common.module.networkload;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkLoadTaskCreator implements Parcelable.Creator<NetworkLoadTask>
{

    @Override
    public NetworkLoadTask createFromParcel(Parcel source)
    {
        // read back in the order written by NetworkLoadTask.writeToParcel
        NetworkLoadTask task = new NetworkLoadTask();
        task.url = source.readString();
        // readByte() != 0 turns the written 1/0 byte back into a boolean.
        task.autoInstall = source.readByte() != 0;
        task.status = source.readInt();
        task.savePath = source.readString();
        task.fileName = source.readString();
        task.fileSize = source.readLong();
        task.downloadedSize = source.readLong();
        task.progress = source.readFloat();
        task.isPaused = source.readByte() != 0;
        task.speed = source.readInt();
        task.errorCode = source.readInt();
        task.errorMessage = source.readString();
        task.versionCode = source.readInt();
        task.packageName = source.readString();
        task.signature = source.readString();
        task.isUpdate = source.readByte() != 0;
        task.channel = source.readString();
        // state is the last value written, so it must stay the last value read.
        task.state = source.readInt();
        return task;
    }

    @Override
    public NetworkLoadTask[] newArray(int size)
    {
        // Every slot of the new array starts as null until the caller fills it.
        return new NetworkLoadTask[size];
    }
}
