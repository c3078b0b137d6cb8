/*
 * Describes one file on the device as a Parcelable record that can be sorted and compared.
 * Instances come from fromFile, which reads the path, name, modification time and length from
 * disk, or from a Parcel through CREATOR; writeToParcel and the Parcel constructor must keep the
 * same field order. compareTo sorts newer files first, then larger ones, then by from. Equality
 * uses path and size, plus whether both or neither carry a shareRequestItem. The hash uses the
 * path alone, so equal objects share a hash.
 */
package com.tencent.belnonor.file_transfer.data.local;

import BelnoNorFile.ShareRequestItem;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class LocalFileInfo implements Parcelable, Comparable {

    public String path;
    public String name;
    public long   time;
    public long   size;

    /**
     * Defaults to 1 for objects made by the no-argument constructor or fromFile; the Parcel
     * constructor overwrites it.
     */
    public int belong = 1;
    public String uniqueID;
    public String previewUrl;

    public int from;
    public int fileType;

    public ShareRequestItem shareRequestItem = null;

    public LocalFileInfo() {

    }

    @Override
    public int compareTo(Object o) {
        // The unchecked cast throws ClassCastException for any argument that is not a
        // LocalFileInfo.
        return this.compareByTimeAndSize((LocalFileInfo) o);
    }

    public String version = null;

    public String packageName = "";
    public String appName = "";

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side would
     * shift values into the wrong fields.
     */
    protected LocalFileInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        time = in.readLong();
        size = in.readLong();
        from = in.readInt();
        fileType = in.readInt();
        uniqueID = in.readString();
        belong = in.readInt();
        previewUrl = in.readString();
        version = in.readString();
        packageName = in.readString();
        appName = in.readString();
    }

    /**
     * Returns 1 when o2 is newer, so an ascending sort lists the newest first: this.time=100 and
     * o2.time=200 give 100 > 0, so 1, and this sorts after o2. A null o2 gives -1, so this sorts
     * before it. Equal times fall back to size (larger first), then to from.
     */
    public int compareByTimeAndSize(LocalFileInfo o2) {
        if (o2 == null) {
            return -1;
        }
        long compareValue = o2.time - this.time;
        if (compareValue > 0)
            return 1;
        else if (compareValue < 0) {
            return -1;
        } else {
            compareValue = o2.size - this.size;
            if (compareValue > 0) {
                return 1;
            } else if (compareValue < 0) {
                return -1;
            }
        }
        // For example, this.from=4 and o2.from=1 give -3, so this sorts before o2.
        return o2.from - this.from;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (obj == this)
            return true;

        if (obj instanceof LocalFileInfo) {
            LocalFileInfo fileInfo = (LocalFileInfo) obj;

            // The objects differ if exactly one side has a shareRequestItem; the two items
            // themselves are never compared.
            ShareRequestItem otherShareReqItem = fileInfo.shareRequestItem;
            if (otherShareReqItem == null && this.shareRequestItem != null)
                return false;
            else if (otherShareReqItem != null && this.shareRequestItem == null)
                return false;

            // A null path matches only another null path with the same size.
            if (path == null) {
                return fileInfo.path == null && size == fileInfo.size;
            }
            return path.equals(fileInfo.path) && size == fileInfo.size;
        }

        return false;
    }

    @Override
    public String toString() {
        return "LocalFileInfo{" +
                "path='" + path + '\'' +
                ", name='" + name + '\'' +
                ", time=" + time +
                ", size=" + size +
                ", from=" + from +
                ", fileType=" + fileType +
                ", uniqueID='" + uniqueID + '\'' +
                ", belong=" + belong +
                ", previewUrl='" + previewUrl + '\'' +
                ", version='" + version + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                '}';
    }

    @Override
    public int hashCode() {
        // Matches equals, since equal objects always have equal paths or both null.
        return path == null ? 0 : path.hashCode();
    }

    /**
     * 从文件生成LocalFileInfo对象
     *
     * @param fileName 全路径的fileName
     */
    public static LocalFileInfo fromFile(String fileName) {
        // Returns null for a missing file, a directory or an empty file, so callers must handle
        // null.
        File file = new File(fileName);
        if (!file.exists() || file.isDirectory() || file.length() == 0)
            return null;

        String name = file.getName();

        LocalFileInfo localFileInfo = new LocalFileInfo();
        localFileInfo.from = 4;
        localFileInfo.path = file.getAbsolutePath();
        localFileInfo.name = name;
        // File.lastModified gives milliseconds since the epoch, which compareByTimeAndSize orders
        // on.
        localFileInfo.time = file.lastModified();
        localFileInfo.size = file.length();
        // The file type is taken from the name exactly as passed in, not from the absolute path.
        localFileInfo.fileType = CornerAdView.getFileType(fileName);

        return localFileInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(time);
        dest.writeLong(size);
        dest.writeInt(from);
        dest.writeInt(fileType);
        dest.writeString(uniqueID);
        dest.writeInt(belong);
        dest.writeString(previewUrl);
        dest.writeString(version);
        dest.writeString(packageName);
        dest.writeString(appName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this field to rebuild objects from a Parcel; newArray returns an array filled
     * with nulls.
     */
    public static final Creator<LocalFileInfo> CREATOR = new Creator<LocalFileInfo>() {
        @Override
        public LocalFileInfo createFromParcel(Parcel in) {
            return new LocalFileInfo(in);
        }

        @Override
        public LocalFileInfo[] newArray(int size) {
            return new LocalFileInfo[size];
        }
    };
}
