/*
 * Download task that adds app fields (package name, app id, install and retry state) to the base
 * task and passes them through an Android Parcel. writeToParcel and CREATOR.createFromParcel must
 * keep the same field order and types. Only the fields they list travel, so other base fields such
 * as progress or contentType come back at their defaults, and filePath is not carried.
 */
package com.tencent.wscl.wsdownloader.module.networkload.task;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 任务类
 */

public class AppDownloadTask extends NetworkLoadTask implements Parcelable {
    /**
     * Process-wide counter: each constructor call takes its current value as serialNumber and then
     * adds one, so the first task gets 0.
     */
    public static int taskCounter = 0;
    public int serialNumber;
    public boolean enabled = true; // 标记任务是否可用
    public int state;
    private String downloadUrl = ""; //下载地址
    public long bytesDownloaded = 0;
    private String filePath = "";
    private String packageName = ""; // 包名

    public boolean completed = false;//是否安装完毕
    public String appId = "";//应用唯一ID
    public int retryCount = 0; // 重试次数

    public AppDownloadTask() {
        serialNumber = taskCounter++;
    }

    public static final Creator<AppDownloadTask> CREATOR = new Creator<AppDownloadTask>() {
        @Override
        public AppDownloadTask[] newArray(int size) {
            return new AppDownloadTask[size];
        }

        @Override
        public AppDownloadTask createFromParcel(Parcel source) {
            // Going through the constructor still advances taskCounter, even though serialNumber
            // is overwritten from the parcel on the next line.
            AppDownloadTask task = new AppDownloadTask();
            task.serialNumber = source.readInt();
            task.totalBytes = source.readLong();
            task.status = source.readInt();
            task.url = source.readString();
            task.fileName = source.readString();
            task.startOffset = source.readLong();
            // Booleans travel as ints here, 1 for true and anything else for false, unlike the
            // byte encoding the base class uses.
            task.paused = (source.readInt() == 1);
            task.savePath = source.readString();
            task.state = source.readInt();
            task.enabled = (source.readInt() == 1);
            task.downloadUrl = source.readString();
            task.packageName = source.readString();
            task.appId = source.readString();
            task.completed = (source.readInt() == 1);
            task.bytesDownloaded = source.readLong();
            task.retryCount = source.readInt();
            return task;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(serialNumber);
        dest.writeLong(totalBytes);
        dest.writeInt(status);
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeLong(startOffset);
        dest.writeInt(paused ? 1 : 0);
        dest.writeString(savePath);
        dest.writeInt(state);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeString(downloadUrl);
        dest.writeString(packageName);
        dest.writeString(appId);
        dest.writeInt(completed ? 1 : 0);
        dest.writeLong(bytesDownloaded);
        dest.writeInt(retryCount);
    }
}
