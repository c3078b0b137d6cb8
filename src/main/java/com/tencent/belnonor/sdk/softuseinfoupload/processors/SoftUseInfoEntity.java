/*
 * Holds one app's usage record and moves it across Android Parcels: channel, package name, counts,
 * foreground time, network type, start and end time, parameter values and launch scenes. The
 * setters store values without checks, so null strings and a null scenes array are accepted as
 * given. writeToParcel and the Parcel constructor share one fixed field order, and the two must
 * change together.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 应用使用信息实体类
 *
 */
public class SoftUseInfoEntity implements Parcelable {

    /**
     * 当前应用使用信息属于哪个渠道
     */
    private int source = 0;

    private int useCount = 0;

    /**
     * 使用信息对应的软件包名
     */
    private String packageName = "";

    /**
     * 打开次数
     */
    private int launchCount = 0;

    /**
     * 使用时长
     */
    private int foregroundTime = 0;

    /**
     * 连续使用次数
     */
    private int sessionCount = 0;

    /**
     * 网络类型
     */
    private int networkType = 0;

    /**
     * 起始时间
     */
    private long startTime = 0;

    // 结束时间
    private long endTime = 0;

    /**
     * Set without checks, so it can hold null despite the "" default.
     */
    private String paramValues = "";

    /**
     * 应用被启动的类型
     */
    private int[] scenes;

    /**
     * Row id in SoftUseInfoDao's table; set on records read back for an update, not parceled
     */
    private int id = 0;

    public void setUseCount(final int useCount) {
        this.useCount = useCount;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setLaunchCount(final int launchCount) {
        this.launchCount = launchCount;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void setForegroundTime(final int foregroundTime) {
        this.foregroundTime = foregroundTime;
    }

    public int getForegroundTime() {
        return foregroundTime;
    }

    public void setSessionCount(final int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public void setNetworkType(final int networkType) {
        this.networkType = networkType;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setStartTime(final long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public SoftUseInfoEntity() {

    }

    public void setSource(final int source) {
        this.source = source;
    }


    public int getSource() {
        return source;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setParamValues(String paramValues) {
        this.paramValues = paramValues;
    }

    /**
     * Every call writes the value to FileLog under the tag "LcTest", so frequent reads add log
     * lines.
     */
    public String getParamValues() {
        FileLog.logInfo("LcTest", "getParamvalues " + " paramvalues: " + paramValues);
        return paramValues;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this entity.
     */
    public int[] getScenes() {
        return scenes;
    }

    /**
     * Keeps the caller's array reference as it is, without copying.
     */
    public void setScenes(int[] scenes) {
        this.scenes = scenes;
    }

    /**
     * 0 states that the parcel holds no file descriptors.
     */
    @Override public int describeContents() {
        return 0;
    }
    /**
     * Eleven values are written, so a copy rebuilt from this Parcel gets id 0, its field default.
     */
    @Override public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.source);
        dest.writeInt(this.useCount);
        dest.writeString(this.packageName);
        dest.writeInt(this.launchCount);
        dest.writeInt(this.foregroundTime);
        dest.writeInt(this.sessionCount);
        dest.writeInt(this.networkType);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.paramValues);
        // writeIntArray also accepts null and writes a length of -1, which createIntArray turns
        // back into null.
        dest.writeIntArray(this.scenes);
    }
    /**
     * The reads must follow writeToParcel's order exactly, with the two longs, the string and the
     * int array coming last.
     */
    protected SoftUseInfoEntity(final Parcel in) {
        this.source = in.readInt();
        this.useCount = in.readInt();
        this.packageName = in.readString();
        this.launchCount = in.readInt();
        this.foregroundTime = in.readInt();
        this.sessionCount = in.readInt();
        this.networkType = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        // A null written for paramValues or packageName comes back as null, not as the "" default.
        this.paramValues = in.readString();
        this.scenes = in.createIntArray();
    }
    /**
     * The platform finds this public static field by its name, CREATOR, when rebuilding instances.
     */
    public static final Creator<SoftUseInfoEntity> CREATOR = new Creator<SoftUseInfoEntity>() {
        @Override public SoftUseInfoEntity createFromParcel(final Parcel source) {
            return new SoftUseInfoEntity(source);
        }

        @Override public SoftUseInfoEntity[] newArray(final int size) {
            return new SoftUseInfoEntity[size];
        }
    };
}
