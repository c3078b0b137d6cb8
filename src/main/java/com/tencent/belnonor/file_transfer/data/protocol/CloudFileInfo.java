/*
 * Holds one remote file entry and converts it between the protocol FileInfo struct, Android
 * Parcels and list order. The FileInfo constructor and toFileInfo copy the same thirteen fields,
 * mapping from to source. operType, opTimestamp, shareRequestItem, belong and compareForOpContent
 * are not copied to or from FileInfo and travel only through the Parcel. equals first requires
 * both or neither side to have a shareRequestItem. It then checks identity by uniqueID, or checks
 * name, hash and paths, depending on whether the other object has a uniqueID. Ordering puts the
 * most recently uploaded entry first.
 */
package com.tencent.belnonor.file_transfer.data.protocol;

import BelnoNorFile.APKExt;
import BelnoNorFile.FileInfo;
import BelnoNorFile.ShareRequestItem;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CloudFileInfo implements Parcelable,
        Comparable {

    public String filename;    // 文件名
    public String sha;         // 文件SHA
    public String prefix;      // 前缀
    public String localPrefix; // 本地路径
    public long uploadTime;
    public long modifyTime;
    public long fileSize;
    public String cosPath;
    public int operType;
    public long opTimestamp;
    public int from;
    public String uniqueID;
    public String previewUrl;
    public APKExt apkext = null;
    public ShareRequestItem shareRequestItem;
    public int uploadedTencentFile;
    /**
     * The FileInfo constructor does not set this, so converted entries keep 1.
     */
    public int belong = 1;
    /**
     * Carried only through the Parcel; neither equals nor the ordering reads it.
     */
    public boolean compareForOpContent = false;

    @Override
    public int compareTo(Object another) {
        // The unchecked cast throws ClassCastException for any argument that is not a
        // CloudFileInfo.
        return this.compareByTimeAndSize((CloudFileInfo) another);
    }

    public CloudFileInfo() {

    }

    /**
     * shareRequestItem, operType, opTimestamp and compareForOpContent keep their defaults here.
     */
    public CloudFileInfo(FileInfo fileInfo) {
        this.filename = fileInfo.filename;
        this.sha = fileInfo.sha;
        this.prefix = fileInfo.prefix;
        this.localPrefix = fileInfo.localPrefix;
        this.uploadTime = fileInfo.uploadTime;
        this.modifyTime = fileInfo.modifyTime;
        this.fileSize = fileInfo.fileSize;
        this.cosPath = fileInfo.cosPath;
        this.from = fileInfo.source;
        this.uniqueID = fileInfo.uniqueID;
        this.previewUrl = fileInfo.previewUrl;
        this.apkext = fileInfo.apkext;
        this.uploadedTencentFile = fileInfo.uploadedTencentFile;
    }

    /**
     * Must read in writeToParcel's order. apkext and shareRequestItem come back through Java
     * serialization, and the boolean comes back from a byte where any nonzero value means true.
     */
    protected CloudFileInfo(Parcel in) {
        filename = in.readString();
        sha = in.readString();
        prefix = in.readString();
        localPrefix = in.readString();
        uploadTime = in.readLong();
        modifyTime = in.readLong();
        fileSize = in.readLong();
        cosPath = in.readString();
        operType = in.readInt();
        opTimestamp = in.readLong();
        from = in.readInt();
        uniqueID = in.readString();
        previewUrl = in.readString();
        apkext = (APKExt) in.readSerializable();
        shareRequestItem = (ShareRequestItem) in.readSerializable();
        uploadedTencentFile = in.readInt();
        belong = in.readInt();
        compareForOpContent = in.readByte() != 0;
    }

    @Override
    public String toString() {
        return "CloudFileInfo{" +
                "filename='" + filename + '\'' +
                ", sha='" + sha + '\'' +
                ", prefix='" + prefix + '\'' +
                ", localPrefix='" + localPrefix + '\'' +
                ", uploadTime=" + uploadTime +
                ", modifyTime=" + modifyTime +
                ", fileSize=" + fileSize +
                ", cosPath='" + cosPath + '\'' +
                ", operType=" + operType +
                ", opTimestamp=" + opTimestamp +
                ", from=" + from +
                ", uniqueID='" + uniqueID + '\'' +
                ", previewUrl='" + previewUrl + '\'' +
                ", apkext=" + apkext +
                ", shareRequestItem=" + shareRequestItem +
                ", uploadedTencentFile=" + uploadedTencentFile +
                ", belong=" + belong +
                ", compareForOpContent=" + compareForOpContent +
                '}';
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (obj instanceof CloudFileInfo) {
            CloudFileInfo scrBean = (CloudFileInfo) obj;

            // The objects differ if exactly one side has a shareRequestItem; the items themselves
            // are not compared.
            ShareRequestItem otherShareReqItem = scrBean.shareRequestItem;
            if (otherShareReqItem == null && this.shareRequestItem != null)
                return false;
            else if (otherShareReqItem != null && this.shareRequestItem == null)
                return false;

            // The route depends only on the argument's uniqueID. If this has uniqueID "u1" and the
            // argument has none, the content comparison is used.
            if (TextUtils.isEmpty(scrBean.uniqueID)) {
                return equalsByContent(scrBean);
            }
            return equalsByUniqueId(scrBean);
        }

        return false;
    }

    /**
     * Returns true only when prefix and belong match and both uniqueIDs are nonempty and
     * identical; name, hash and sizes are ignored.
     */
    private boolean equalsByUniqueId(CloudFileInfo cloudBean) {
        if (!this.prefix.equals(cloudBean.prefix)) {
            return false;
        }
        if (TextUtils.isEmpty(cloudBean.uniqueID)) {
            return false;
        }
        if (TextUtils.isEmpty(this.uniqueID)) {
            return false;
        }
        if (this.belong != cloudBean.belong) return false;

        return this.uniqueID.equals(cloudBean.uniqueID);
    }

    /**
     * Requires filename, sha, localPrefix and prefix to be equal, plus the same belong; times and
     * size are ignored.
     */
    private boolean equalsByContent(CloudFileInfo scrBean) {
        if (!filename.equals(scrBean.filename)) {
            return false;
        }
        if (!sha.equals(scrBean.sha)) {
            return false;
        }
        if (!localPrefix.equals(scrBean.localPrefix)) {
            return false;
        }
        if (!prefix.equals(scrBean.prefix)) {
            return false;
        }

        return this.belong == scrBean.belong;
    }

    /**
     * o2 must not be null. A newer upload sorts first; equal upload times fall back to modifyTime,
     * then to fileSize, larger first. For example, with equal uploadTime, this.modifyTime=10 and
     * o2.modifyTime=20 give 10 > 0, so 1, and this sorts after o2.
     */
    public int compareByTimeAndSize(CloudFileInfo o2) {
        long compareValue = o2.uploadTime - this.uploadTime;
        if (compareValue > 0)
            return 1;
        else if (compareValue < 0) {
            return -1;
        } else {
            compareValue = o2.modifyTime - this.modifyTime;
            if (compareValue > 0) {
                return 1;
            } else if (compareValue < 0) {
                return -1;
            }
            return Long.compare(o2.fileSize, this.fileSize);
        }
    }

    /**
     * Mirrors the FileInfo constructor, so fields that exist only in this class are dropped in the
     * round trip.
     */
    public FileInfo toFileInfo() {
        FileInfo fileInfo = new FileInfo();
        fileInfo.source = this.from;
        fileInfo.cosPath = this.cosPath;
        fileInfo.fileSize = this.fileSize;
        fileInfo.uploadTime = this.uploadTime;
        fileInfo.sha = this.sha;
        fileInfo.modifyTime = this.modifyTime;
        fileInfo.localPrefix = this.localPrefix;
        fileInfo.filename = this.filename;
        fileInfo.prefix = this.prefix;
        fileInfo.uniqueID = this.uniqueID;
        fileInfo.previewUrl = this.previewUrl;
        fileInfo.apkext = this.apkext;
        fileInfo.uploadedTencentFile = this.uploadedTencentFile;
        return fileInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filename);
        dest.writeString(sha);
        dest.writeString(prefix);
        dest.writeString(localPrefix);
        dest.writeLong(uploadTime);
        dest.writeLong(modifyTime);
        dest.writeLong(fileSize);
        dest.writeString(cosPath);
        dest.writeInt(operType);
        dest.writeLong(opTimestamp);
        dest.writeInt(from);
        dest.writeString(uniqueID);
        dest.writeString(previewUrl);
        // Both objects go through Java serialization, so their classes must be Serializable at
        // runtime.
        dest.writeSerializable(apkext);
        dest.writeSerializable(shareRequestItem);
        dest.writeInt(uploadedTencentFile);
        dest.writeInt(belong);
        // The boolean is stored as byte 1 or 0 and decoded by the Parcel constructor.
        dest.writeByte((byte) (compareForOpContent ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this field to rebuild objects from a Parcel; newArray returns an array filled
     * with nulls.
     */
    public static final Creator<CloudFileInfo> CREATOR = new Creator<CloudFileInfo>() {
        @Override
        public CloudFileInfo createFromParcel(Parcel in) {
            return new CloudFileInfo(in);
        }

        @Override
        public CloudFileInfo[] newArray(int size) {
            return new CloudFileInfo[size];
        }
    };
}
