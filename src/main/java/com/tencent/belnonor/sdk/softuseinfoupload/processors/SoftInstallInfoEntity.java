/*
 * Carries one app's install and download details across Android Parcels, including name, package,
 * version, install state, progress, file path and download scene. writeToParcel and the Parcel
 * constructor handle every field in one fixed order, so adding, removing or moving a field means
 * changing both together. The platform uses CREATOR to rebuild instances.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;

/**
 * 应用安装信息实体类
 */
public class SoftInstallInfoEntity implements Parcelable {
    public int softId;
    public String appName;
    public String packageName;
    public int versionCode;
    public String versionName;
    //安装来源
    public String installSource;
    public int installState;
    //软件下载状态
    public ObterelEntryScene downloadStatus;
    //安装包路径
    public String filePath;
    //安装进度
    public int progress;
    // 下载来源
    public DownloadScene softSource;
    /**
     * flagA through extraE are stored and parceled but never read within this class.
     */
    public int flagA;
    public int flagB;
    public String extraA;
    public String extraB;
    public String extraC;
    public String extraD;
    public String extraE;

    public SoftInstallInfoEntity() {
    }
    /**
     * Only appName is set, and every other field keeps its default of 0 or null.
     */
    public SoftInstallInfoEntity(String _appName) {
        this.appName = _appName;
    }
    /**
     * softId, installSource and extraE have no parameter here, so they stay 0 or null.
     */
    public SoftInstallInfoEntity(String appName, String packageName, int versionCode, String versionName, DownloadScene downloadSource,
                                 int flagA, int flagB, int installState, int progress, ObterelEntryScene downloadStatus, String filePath,
                                 String extraA, String extraB, String extraC, String extraD) {
        this.appName = appName;
        this.versionCode = versionCode;
        this.packageName = packageName;
        this.versionName = versionName;
        this.softSource = downloadSource;
        this.flagA = flagA;
        this.flagB = flagB;
        this.installState = installState;
        this.progress = progress;
        this.downloadStatus = downloadStatus;
        this.filePath = filePath;
        this.extraA = extraA;
        this.extraB = extraB;
        this.extraC = extraC;
        this.extraD = extraD;
    }
    /**
     * 0 states that the parcel carries no file descriptors.
     */
    @Override public int describeContents() {
        return 0;
    }
    @Override public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here must match the reads in the Parcel constructor one for one.
        dest.writeInt(this.softId);
        dest.writeString(this.appName);
        dest.writeString(this.packageName);
        dest.writeInt(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.installSource);
        dest.writeInt(this.installState);
        // Enums travel as ordinals, with -1 for null. Reordering the constants of
        // ObterelEntryScene or DownloadScene changes what a stored ordinal means.
        dest.writeInt(this.downloadStatus == null ? -1 : this.downloadStatus.ordinal());
        dest.writeString(this.filePath);
        dest.writeInt(this.progress);
        dest.writeInt(this.softSource != null ? softSource.ordinal() : -1);
        dest.writeInt(this.flagA);
        dest.writeInt(this.flagB);
        dest.writeString(this.extraA);
        dest.writeString(this.extraB);
        dest.writeString(this.extraC);
        dest.writeString(this.extraD);
        dest.writeString(this.extraE);
    }
    /**
     * Parcelable requires a public static field with exactly this name.
     */
    public static final Creator<SoftInstallInfoEntity> CREATOR = new Creator<SoftInstallInfoEntity>() {
        @Override public SoftInstallInfoEntity createFromParcel(Parcel source) {
            return new SoftInstallInfoEntity(source);
        }

        @Override public SoftInstallInfoEntity[] newArray(int size) {
            return new SoftInstallInfoEntity[size];
        }
    };
    /**
     * A read out of step with writeToParcel shifts every later value into the wrong field.
     */
    protected SoftInstallInfoEntity(Parcel in) {
        this.softId = in.readInt();
        this.appName = in.readString();
        this.packageName = in.readString();
        this.versionCode = in.readInt();
        this.versionName = in.readString();
        this.installSource = in.readString();
        this.installState = in.readInt();
        int tmpDownloadStatus = in.readInt();
        // -1 restores null, and any other number indexes values(). An ordinal beyond the enum's
        // current size throws ArrayIndexOutOfBoundsException.
        this.downloadStatus = tmpDownloadStatus == -1 ? null : ObterelEntryScene.values()[tmpDownloadStatus];
        this.filePath = in.readString();
        this.progress = in.readInt();
        int tmpSoftSource = in.readInt();
        this.softSource = tmpSoftSource == -1 ? null : DownloadScene.values()[tmpSoftSource];
        this.flagA = in.readInt();
        this.flagB = in.readInt();
        this.extraA = in.readString();
        this.extraB = in.readString();
        this.extraC = in.readString();
        this.extraD = in.readString();
        this.extraE = in.readString();
    }
    /**
     * Returns appName alone, which is null after the no-argument constructor unless it is set
     * later.
     */
    @Override public String toString() {
        return this.appName;
    }
}
