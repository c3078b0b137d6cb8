/*
 * Holds one cloud file record and the operation last applied to it. FileOperateMerge builds these
 * from an ItemInfo, and toShareItem turns one back into an ItemInfo for download requests.
 * Equality decides which stored records FileOperateMerge replaces or removes. It matches by unique
 * id when the compared item has one, otherwise by name, hash and prefixes. In both cases belong
 * must be equal and shareRequestItem must be present on both sides or on neither. Ordering puts
 * later upload times first, then later modify times, then larger files, and the record is written
 * to and read from a Parcel field by field.
 */
package com.tencent.protocol;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.cloud.model.FileExtra;
import app.cloud.model.ItemInfo;
import app.cloud.model.TripleTextRecord;

public class CloudFileInfo implements Parcelable, Comparable {
    public String filename;
    public String sha;
    public String prefix;
    public String localPrefix;
    public long uploadTime;
    public long modifyTime;
    public long fileSize;
    public String cosPath;
    /**
     * Operation code set by FileOperateMerge: codes 1, 3 and 7 put the file in the merged list, 2
     * takes it out, and getNeedRefreshData skips entries whose code is 2.
     */
    public int operType;
    /**
     * FileOperateMerge copies this into uploadTime when a code 1 file has no positive upload time,
     * and for every file newly added by code 7.
     */
    public long opTimestamp;
    public int from;
    /**
     * A non-empty value on the compared record makes equals match by id, and FileOperateMerge
     * keeps records with a non-empty value out of its pending map.
     */
    public String uniqueID;
    public String previewUrl;
    public TripleTextRecord apkExt = null;
    /**
     * Sent as the request context by FileOperateProtocol.prepareDownload; equals only checks
     * whether it is present, not its value.
     */
    public FileExtra shareRequestItem;
    public int uploadedTencentFile;
    /**
     * Defaults to 1; CloudFileManager.downloadFile asks for download type 1 only when this is 2,
     * and both equality paths require equal values.
     */
    public int belong = 1;
    public boolean compareForOpContent = false;

    @Override
    public int compareTo(Object obj) {
        // Any other type throws ClassCastException; the order is that of compareByTime.
        CloudFileInfo cloudFileInfo = (CloudFileInfo) obj;
        return compareByTime(cloudFileInfo);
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
                ", apkext=" + apkExt +
                ", shareRequestItem=" + shareRequestItem +
                ", uploadedTencentFile=" + uploadedTencentFile +
                ", belong=" + belong +
                ", compareForOpContent=" + compareForOpContent +
                '}';
    }

    /**
     * Instantiates a new CloudFileInfo.
     */
    public CloudFileInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other or every later field is read from the wrong position.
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
        apkExt = (TripleTextRecord) in.readSerializable();
        shareRequestItem = (FileExtra) in.readSerializable();
        uploadedTencentFile = in.readInt();
        belong = in.readInt();
        compareForOpContent = in.readByte() != 0;
    }

    /**
     * Copies an ItemInfo field by field, and toShareItem maps the same fields back; operType,
     * opTimestamp, shareRequestItem, belong and compareForOpContent keep their defaults here.
     */
    public CloudFileInfo(ItemInfo item) {
        this.filename = item.id;
        this.sha = item.title;
        this.prefix = item.subtitle;
        this.localPrefix = item.url;
        this.uploadTime = item.createTime;
        this.modifyTime = item.updateTime;
        this.fileSize = item.duration;
        this.cosPath = item.cover;
        this.from = item.type;
        this.uniqueID = item.author;
        this.previewUrl = item.tag;
        this.apkExt = item.extInfo;
        this.uploadedTencentFile = item.flags;
    }

    @Override
    // match by uniqueID when the other item has one, otherwise by filename, sha and prefixes
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        if(obj == this) {
            return true;
        }
        if (obj instanceof CloudFileInfo) {
            CloudFileInfo cloudFileInfo = (CloudFileInfo) obj;

            // A record with shareRequestItem and one without never match, whatever their ids or
            // paths.
            if ((cloudFileInfo.shareRequestItem == null && this.shareRequestItem != null)
                    || (cloudFileInfo.shareRequestItem != null && this.shareRequestItem == null)) {
                return false;
            }

            // Only the argument's uniqueID picks the path; a null or empty one leads to the path
            // comparison.
            if (TextUtils.isEmpty(cloudFileInfo.uniqueID)) {
                return matchByPath(cloudFileInfo);
            } else {
                return matchByUniqueId(cloudFileInfo);
            }
        }
        return false;
    }

    /**
     * this.prefix must be non-null, since its equals runs first. Both ids must be non-empty and
     * prefix, belong and id all equal; two records with id "x" under different prefixes do not
     * match.
     */
    private boolean matchByUniqueId(CloudFileInfo cloudFileInfo) {
        if (!this.prefix.equals(cloudFileInfo.prefix)) {
            return false;
        }
        if (TextUtils.isEmpty(cloudFileInfo.uniqueID)) {
            return false;
        }
        if (TextUtils.isEmpty(this.uniqueID)) {
            return false;
        }

        if (this.belong != cloudFileInfo.belong) {
            return false;
        }

        return this.uniqueID.equals(cloudFileInfo.uniqueID);
    }

    /**
     * Calls equals on this record's values, so all four strings must be non-null on this side; a
     * null on the argument side just yields false.
     */
    private boolean matchByPath(CloudFileInfo cloudFileInfo) {
        if (!this.filename.equals(cloudFileInfo.filename)) {
            return false;
        }
        if (!this.sha.equals(cloudFileInfo.sha)) {
            return false;
        }
        if (!this.localPrefix.equals(cloudFileInfo.localPrefix)) {
            return false;
        }
        if (!this.prefix.equals(cloudFileInfo.prefix)) {
            return false;
        }

        if (this.belong != cloudFileInfo.belong) {
            return false;
        }
        return true;
    }

    /**
     * @return 比较规则：upload time, modify time, file size
     */
    public int compareByTime(
            CloudFileInfo cloudFileInfo) {
        // Subtracts this from the other, so a positive result means the other was uploaded later
        // and this record sorts after it: uploadTime 100 against 200 gives 1.
        long interval1 = (cloudFileInfo.uploadTime - this.uploadTime);
        if (interval1 > 0) {
            return 1;
        } else if (interval1 < 0) {
            return -1;
        }
        long interval2 = (cloudFileInfo.modifyTime - this.modifyTime);
        if (interval2 > 0) {
            return 1;
        } else if (interval2 < 0) {
            return -1;
        }
        // Last tie-breaker, larger file first: sizes 10 here against 20 there give 1, placing this
        // record after the bigger one.
        return Long.compare(cloudFileInfo.fileSize, this.fileSize);
    }

    /**
     * Builds the single item that FileOperateProtocol.prepareDownload sends; shareRequestItem
     * travels separately as the request context.
     */
    public ItemInfo toShareItem() {
        ItemInfo item = new ItemInfo();
        item.type = this.from;
        item.cover = this.cosPath;
        item.duration = this.fileSize;
        item.createTime = this.uploadTime;
        item.title = this.sha;
        item.updateTime = this.modifyTime;
        item.url = this.localPrefix;
        item.id = this.filename;
        item.subtitle = this.prefix;
        item.author = this.uniqueID;
        item.tag = this.previewUrl;
        item.extInfo = this.apkExt;
        item.flags = this.uploadedTencentFile;
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * apkExt and shareRequestItem go through Java serialization rather than as Parcelables.
     */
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
        dest.writeSerializable(apkExt);
        dest.writeSerializable(shareRequestItem);
        dest.writeInt(uploadedTencentFile);
        dest.writeInt(belong);
        dest.writeByte(compareForOpContent ? (byte) 1 : (byte) 0);
    }

    /**
     * Lets Parcel readers recreate records through the Parcel constructor.
     */
    public static final Parcelable.Creator<CloudFileInfo> CREATOR =
            new Parcelable.Creator<CloudFileInfo>() {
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
