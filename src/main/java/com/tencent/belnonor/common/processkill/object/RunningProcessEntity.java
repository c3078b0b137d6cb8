/*
 * Carries one running process's details across a Parcel. writeToParcel flattens the nested
 * ProcessInfo2 fields first and then this object's own fields. The Parcel constructor, reached
 * through CREATOR, reads them back in the same order into a fresh ProcessInfo2.
 */
package com.tencent.belnonor.common.processkill.object;

import android.os.Parcel;
import android.os.Parcelable;

public class RunningProcessEntity implements Parcelable {
    /**
     * 进程信息
     */
    public ProcessInfo2 processInfo;
    /**
     * 开始时间
     */
    public long startTime;
    /**
     * 内存使用量
     */
    public long memoryUsage;
    /**
     * 进程名称
     */
    public String processName;
    /**
     * 应用显示名称
     */
    public String processLabel;

    public RunningProcessEntity() {

    }

    /**
     * Reads must match writeToParcel field for field, because a Parcel holds no field names;
     * swapping two reads, such as type and state, would silently mix up their values.
     */
    public RunningProcessEntity(Parcel in) {
        processInfo = new ProcessInfo2();
        processInfo.packageName = in.readString();
        processInfo.appName = in.readString();
        processInfo.type = in.readInt();
        processInfo.state = in.readInt();
        processInfo.level = in.readInt();
        startTime = in.readLong();
        memoryUsage = in.readLong();
        processName = in.readString();
        processLabel = in.readString();
    }



    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // processInfo must be set before writing, because the no-argument constructor leaves it
        // null and its fields are read directly here.
        parcel.writeString(processInfo.packageName);
        parcel.writeString(processInfo.appName);
        parcel.writeInt(processInfo.type);
        parcel.writeInt(processInfo.state);
        parcel.writeInt(processInfo.level);
        parcel.writeLong(startTime);
        parcel.writeLong(memoryUsage);
        parcel.writeString(processName);
        parcel.writeString(processLabel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RunningProcessEntity> CREATOR = new Creator<RunningProcessEntity>() {
        @Override
        public RunningProcessEntity createFromParcel(Parcel in) {
            return new RunningProcessEntity(in);
        }

        @Override
        public RunningProcessEntity[] newArray(int size) {
            return new RunningProcessEntity[size];
        }
    };
}
