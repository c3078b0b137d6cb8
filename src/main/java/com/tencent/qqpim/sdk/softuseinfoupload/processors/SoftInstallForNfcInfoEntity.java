/*
 * Holds the details of one software install or download record and passes them between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, and CREATOR calls that constructor to rebuild an object. The two enum fields
 * travel as ordinals, with -1 standing for null.
 */
package com.tencent.qqpim.sdk.softuseinfoupload.processors;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.transfer.background.softwaredownload.download.object.DownloadItem;

/**
 * NFC安装上报实体类
 * 
 */
public class SoftInstallForNfcInfoEntity implements Parcelable
{
    public String softName;
    public String packageName;
    public int softVersionCode;

    public String installPath;
    /**
     * No constructor except the Parcel one sets this, so it stays null unless assigned directly.
     */
    public String sourcePath;
    public DownloadItem.SourceType installType;
    public int progress;//下载进度
    public int retryCount;//下载重试次数
    public int taskState;
    public int fileSize;//文件大小
    public DownloadItem.EntryScene downloadState;
    public String downloadUrl;
    public String md5;
    public String sha1;
    public String extraInfo;
    public String extraData;
    /**
     * No constructor except the Parcel one sets this, yet it is the first value written to the
     * parcel; it stays 0 unless assigned directly.
     */
    public int typeCode;

    public SoftInstallForNfcInfoEntity(String packageName)
    {
        this.packageName = packageName;
    }

    public SoftInstallForNfcInfoEntity()
    {

    }

    /**
     * Fills every field except sourcePath and typeCode.
     */
    public SoftInstallForNfcInfoEntity(String packageName, String softName, int softVersionCode, String installPath, DownloadItem.SourceType type,
            int progress, int retryCount, int taskState, int fileSize, DownloadItem.EntryScene downloadState,
            String downloadUrl, String md5, String sha1, String extraInfo, String extraData)
    {
        this.packageName = packageName;
        this.softVersionCode = softVersionCode;
        this.softName = softName;
        this.installPath = installPath;
        this.installType = type;
        this.progress = progress;
        this.retryCount = retryCount;
        this.taskState = taskState;
        this.fileSize = fileSize;
        this.downloadState = downloadState;
        this.downloadUrl = downloadUrl;
        this.md5 = md5;
        this.sha1 = sha1;
        this.extraInfo = extraInfo;
        this.extraData = extraData;
    }

    @Override
    public int describeContents()
    {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This order is the parcel layout, and the Parcel constructor reads the fields back in
        // exactly this sequence. Adding or moving a field means changing both methods together.
        dest.writeInt(this.typeCode);
        dest.writeString(this.packageName);
        dest.writeString(this.softName);
        dest.writeInt(this.softVersionCode);
        dest.writeString(this.installPath);
        dest.writeString(this.sourcePath);
        dest.writeInt(this.taskState);
        // The enum is stored by ordinal, with -1 for null; for example, the third constant writes
        // 2 and reads back as values()[2]. Reordering the EntryScene constants changes what a
        // stored number maps to.
        dest.writeInt(this.downloadState == null ? -1 : this.downloadState.ordinal());
        dest.writeString(this.downloadUrl);
        dest.writeInt(this.fileSize);
        dest.writeInt(this.installType != null ? this.installType.ordinal() : -1);
        dest.writeInt(this.progress);
        dest.writeInt(this.retryCount);
        dest.writeString(this.md5);
        dest.writeString(this.sha1);
        dest.writeString(this.extraInfo);
        dest.writeString(this.extraData);
    }

    /**
     * Reads values in the order writeToParcel wrote them; code outside the package and subclasses
     * rebuilds objects through CREATOR.
     */
    protected SoftInstallForNfcInfoEntity(Parcel in)
    {
        this.typeCode = in.readInt();
        this.packageName = in.readString();
        this.softName = in.readString();
        this.softVersionCode = in.readInt();
        this.installPath = in.readString();
        this.sourcePath = in.readString();
        this.taskState = in.readInt();
        int tmpDownloadState = in.readInt();
        // -1 restores null, and any other value indexes values(), so an ordinal beyond the enum's
        // size throws ArrayIndexOutOfBoundsException.
        this.downloadState = tmpDownloadState == -1 ? null : DownloadItem.EntryScene.values()[tmpDownloadState];
        this.downloadUrl = in.readString();
        this.fileSize = in.readInt();
        int tmpInstallType = in.readInt();
        this.installType = tmpInstallType == -1 ? null : DownloadItem.SourceType.values()[tmpInstallType];
        this.progress = in.readInt();
        this.retryCount = in.readInt();
        this.md5 = in.readString();
        this.sha1 = in.readString();
        this.extraInfo = in.readString();
        this.extraData = in.readString();
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR field to rebuild objects from a
     * Parcel and to make typed arrays.
     */
    public static final Creator<SoftInstallForNfcInfoEntity> CREATOR = new Creator<SoftInstallForNfcInfoEntity>()
    {
        @Override
        public SoftInstallForNfcInfoEntity createFromParcel(Parcel source)
        {
            return new SoftInstallForNfcInfoEntity(source);
        }

        @Override
        public SoftInstallForNfcInfoEntity[] newArray(int size)
        {
            // Only allocates the array; its entries stay null.
            return new SoftInstallForNfcInfoEntity[size];
        }
    };
}
