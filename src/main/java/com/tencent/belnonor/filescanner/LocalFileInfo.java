/*
 * Holds one file's metadata (path, name, modified time, size, source and type codes, and app and
 * preview fields) and passes it between components as a Parcelable. Records sort newest first,
 * then larger first, then by higher from value. They count as equal when their path, their size
 * and whether extra is set all agree, and hashCode uses the path alone, which keeps it in line
 * with that equality. fromPath builds a record for an existing, non-empty regular file.
 */
package com.tencent.belnonor.filescanner;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import app.cloud.model.FileExtra;

import java.io.File;

/**
 * 本地文件信息
 */
public class LocalFileInfo implements Parcelable, Comparable {

    /**
     * Rebuilds records through the Parcel constructor, which must read fields in exactly the order
     * writeToParcel writes them.
     */
    public static final Creator<LocalFileInfo> CREATOR = new Creator<LocalFileInfo>() {
        public LocalFileInfo createFromParcel(Parcel source) {
            return new LocalFileInfo(source);
        }

        public LocalFileInfo[] newArray(int size) {
            return new LocalFileInfo[size];
        }
    };

    /**
     * The argument is cast, so comparing with any other type throws ClassCastException; a null
     * argument gives -1.
     */
    @Override
    public int compareTo(Object another) {
        return compareWith((LocalFileInfo) another);
    }
    /**
     * 文件路径
     */
    public String path;
    /**
     * 文件名
     */
    public String name;
    /**
     * 最后修改时间 
     */
    public long time;
    /**
     * 文件大小
     */
    public long size;
    /**
     * 文件来源
     */
    public int from;
    /**
     * 文件类型
     */
    public int fileType;
    /**
     * 唯一标识
     */
    public String uniqueId;

    /**
     * 文件归属
     */
    public int belong = 1;

    /**
     * 预览url
     */
    public String previewUrl;

    /**
     * 版本
     */
    public String version = null;
    /**
     * 应用Pkg
     */
    public String packageName = "";
    /**
     * 应用名
     */
    public String appName = "";
    /**
     * extra is not written to the Parcel, so an unparceled copy has it null, and equals then tells
     * that copy apart from an original that had extra set.
     */
    public FileExtra extra = null;

    public LocalFileInfo() {

    }

    /**
     * Reads in the same order as writeToParcel; adding a field means changing both methods
     * together.
     */
    protected LocalFileInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        time = in.readLong();
        size = in.readLong();
        from = in.readInt();
        fileType = in.readInt();
        uniqueId = in.readString();
        belong = in.readInt();
        previewUrl = in.readString();
        version = in.readString();
        packageName = in.readString();
        appName = in.readString();
    }

    public int compareWith(LocalFileInfo other) {
        if (other == null) {
            return -1;
        }
        // 时间由大到小
        long timeCmp = other.time - this.time;
        // A positive difference means the other record is newer, so this one sorts after it; for
        // example, this.time 100 and other.time 200 give 100 and a result of 1.
        if (timeCmp > 0) {
            return 1;
        }
        if (timeCmp < 0) {
            return -1;
        }
        // 大小由大到小
        long sizeCmp = other.size - this.size;
        // Ties on time fall to size, with the larger first, and then to other.from minus
        // this.from; for example, from 2 against 4 gives 2, so this record sorts after.
        if (sizeCmp > 0) {
            return 1;
        }
        if (sizeCmp < 0) {
            return -1;
        }
        // 来源由大到小
        return other.from - this.from;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LocalFileInfo)) {
            return false;
        }
        LocalFileInfo localFileInfo = (LocalFileInfo) obj;
        // Only whether extra is set is compared, not what it contains.
        if( (localFileInfo.extra==null && this.extra!=null) ||  (localFileInfo.extra!=null && this.extra==null) ){
            return false;
        }
        // A record with a null path equals only another record with a null path and the same size.
        if( this.path == null){
              if (localFileInfo.path == null && this.size == localFileInfo.size){
                  return true;
              }else {
                  return false;
              }
        }
        return this.path.equals(localFileInfo.path) && this.size == localFileInfo.size;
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
                ", uniqueID='" + uniqueId + '\'' +
                ", belong=" + belong +
                ", previewUrl='" + previewUrl + '\'' +
                ", version='" + version + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                '}';
    }

    @Override
    public int hashCode() {
        // Equal records always share a path, so hashing the path alone keeps hash sets and maps
        // consistent; a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }

    /**
     * Returns null for a missing path, a directory or an empty file. fileType is worked out from
     * the path as given, while the stored path is the absolute one.
     */
    public static LocalFileInfo fromPath(String path) {
        File file = new File(path);
        if (!file.exists() || file.isDirectory() || file.length() == 0) {
            return null;
        }
        String filename = file.getName();

        LocalFileInfo fileInfo = new LocalFileInfo();
        fileInfo.from = 4;
        fileInfo.path = file.getAbsolutePath();
        fileInfo.name = filename;
        fileInfo.time = file.lastModified();
        fileInfo.size = file.length();
        fileInfo.fileType = FileExtensions.categorize(path);
        return fileInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every field except extra is written, in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeString(this.name);
        dest.writeLong(this.time);
        dest.writeLong(this.size);
        dest.writeInt(this.from);
        dest.writeInt(this.fileType);
        dest.writeString(this.uniqueId);
        dest.writeInt(this.belong);
        dest.writeString(this.previewUrl);
        dest.writeString(this.version);
        dest.writeString(this.packageName);
        dest.writeString(this.appName);
    }
}
