/*
 * Holds the state of one network download and carries it across an Android Parcel. writeToParcel
 * and the protected Parcel constructor, reached through CREATOR, write and read the same fields in
 * the same order, so any added field must go into both at the same position. bumpUpdateCount
 * counts updates at most once per second using lastTickTime, which is also parceled.
 */
package com.tencent.wscl.wsdownloader.module.networkload.task;

import download.model.ConnectionType;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NetworkLoadTask implements Parcelable {

    public String url;
    public boolean paused = false; // 是否暂停
    public int status = -2; // 状态
    public String savePath;
    public String fileName;
    public long totalBytes = -1; // 总字节数
    public long startOffset; // 起始位置
    public String contentType; // 类型
    public float progress; // 进度
    public boolean cancelled = false; // 是否已取消
    public int speed; // 下载速度
    public int retryTimes = 0; // 重试次数

    public String localPath = ""; // 文件最终所在的路径
    /**
     * Neither this nor downloadThread is written to the parcel, so a copy built from a parcel has
     * them at their defaults, an empty string and null.
     */
    public transient String tempPath = ""; // 正在下载的路径(临时路径)

    public transient Thread downloadThread;

    public ConnectionType networkType;

    public int errorCode = -1;
    public String lastError = "";
    public boolean hasError = false;

    public String md5;

    public List<String> backupUrls;

    public long createdTime;
    public long lastUpdateTime;

    public int updateCount;

    protected NetworkLoadTask(Parcel in) {
        url = in.readString();
        paused = in.readByte() != 0;
        status = in.readInt();
        savePath = in.readString();
        fileName = in.readString();
        totalBytes = in.readLong();
        startOffset = in.readLong();
        contentType = in.readString();
        progress = in.readFloat();
        cancelled = in.readByte() != 0;
        speed = in.readInt();
        retryTimes = in.readInt();
        localPath = in.readString();
        int tmpNetworkType = in.readInt();
        // -1 stands for no network type; any other value is an ordinal into
        // ConnectionType.values(), so reordering that enum changes how stored values decode.
        networkType = tmpNetworkType == -1 ? null : ConnectionType.values()[tmpNetworkType];
        errorCode = in.readInt();
        lastError = in.readString();
        hasError = in.readByte() != 0;
        md5 = in.readString();
        // A list written as null comes back as null rather than as an empty list.
        backupUrls = in.createStringArrayList();
        createdTime = in.readLong();
        lastUpdateTime = in.readLong();
        updateCount = in.readInt();
        lastTickTime = in.readLong();
    }

    private long lastTickTime;

    /**
     * Counts an update only if more than 1000 ms have passed since the last counted one: with
     * lastTickTime at 5000, a call at 5600 is ignored, while one at 6001 increments and moves
     * lastTickTime. A fresh task has lastTickTime 0, so its first call always counts.
     */
    public void bumpUpdateCount() {
        final long ts = System.currentTimeMillis();
        if (ts - lastTickTime > 1000) {
            updateCount++;
            lastTickTime = ts;
        }
    }

    public NetworkLoadTask() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeByte(paused ? (byte) 1 : (byte) 0);
        dest.writeInt(status);
        dest.writeString(savePath);
        dest.writeString(fileName);
        dest.writeLong(totalBytes);
        dest.writeLong(startOffset);
        dest.writeString(contentType);
        dest.writeFloat(progress);
        dest.writeByte(cancelled ? (byte) 1 : (byte) 0);
        dest.writeInt(speed);
        dest.writeInt(retryTimes);
        dest.writeString(localPath);
        dest.writeInt(networkType == null ? -1 : networkType.ordinal());
        dest.writeInt(errorCode);
        dest.writeString(lastError);
        dest.writeByte(hasError ? (byte) 1 : (byte) 0);
        dest.writeString(md5);
        dest.writeStringList(backupUrls);
        dest.writeLong(createdTime);
        dest.writeLong(lastUpdateTime);
        dest.writeInt(updateCount);
        dest.writeLong(lastTickTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetworkLoadTask> CREATOR = new Creator<NetworkLoadTask>() {
        @Override
        public NetworkLoadTask[] newArray(int size) {
            return new NetworkLoadTask[size];
        }

        @Override
        public NetworkLoadTask createFromParcel(Parcel source) {
            return new NetworkLoadTask(source);
        }
    };
}
