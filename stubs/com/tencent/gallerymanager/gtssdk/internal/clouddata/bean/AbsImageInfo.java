// Stand-in for the gallery photo-backup SDK's AbsImageInfo (no registry serves it): the common
// data holder of a local or cloud photo (paths, sizes, times, hashes, upload and cloud state),
// parcelled with its cloud type as the leading int so a creator can pick the subclass.
package com.tencent.gallerymanager.gtssdk.internal.clouddata.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bumptech.glide.load.Key;

import java.util.ArrayList;

public abstract class AbsImageInfo implements Parcelable {
    public String id;
    public String path;
    public long size;
    public long modifyTime;
    public String mimeType;
    public long addTime;
    public long uploadTime;
    public String sha;
    public String md5;
    public String cosPath;
    public int albumId;
    public String albumName;
    public int state;
    public int progress;
    public int errorCode;
    public int retryCount;
    public String thumbUrl;
    public String bigThumbUrl;
    public String originUrl;
    public String fileName;
    public int source;
    public int originLevel;
    public boolean bigThumb;
    public int cloudType;

    public String filePath;
    public int width;
    public int height;
    public float latitude;
    public float longitude;
    public int orientation;
    public int rotation;
    public long imageId;
    public long dateTaken;
    public long addedTime;
    public String localPath;
    public ArrayList<Integer> tagIds;
    public String exifData;
    public String sha1;
    /** -1 while unknown; same codes as UploadPhotoInfo (16-18 video, 0-5 image). */
    public int mediaType = -1;
    public int uploadState;

    protected AbsImageInfo(int cloudType) {
        this.cloudType = cloudType;
    }

    /**
     * Reads what writeToParcel writes after the leading cloud type, which the creator has
     * already consumed.
     */
    protected AbsImageInfo(Parcel in) {
        id = in.readString();
        path = in.readString();
        size = in.readLong();
        modifyTime = in.readLong();
        mimeType = in.readString();
        addTime = in.readLong();
        uploadTime = in.readLong();
        sha = in.readString();
        md5 = in.readString();
        cosPath = in.readString();
        albumId = in.readInt();
        albumName = in.readString();
        state = in.readInt();
        progress = in.readInt();
        errorCode = in.readInt();
        retryCount = in.readInt();
        thumbUrl = in.readString();
        bigThumbUrl = in.readString();
        originUrl = in.readString();
        fileName = in.readString();
        source = in.readInt();
        originLevel = in.readInt();
        bigThumb = in.readInt() == 1;
        filePath = in.readString();
        width = in.readInt();
        height = in.readInt();
        latitude = in.readFloat();
        longitude = in.readFloat();
        orientation = in.readInt();
        rotation = in.readInt();
        imageId = in.readLong();
        dateTaken = in.readLong();
        addedTime = in.readLong();
        localPath = in.readString();
        tagIds = new ArrayList<>();
        in.readList(tagIds, Integer.class.getClassLoader());
        exifData = in.readString();
        sha1 = in.readString();
        mediaType = in.readInt();
        uploadState = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cloudType);
        dest.writeString(id);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(modifyTime);
        dest.writeString(mimeType);
        dest.writeLong(addTime);
        dest.writeLong(uploadTime);
        dest.writeString(sha);
        dest.writeString(md5);
        dest.writeString(cosPath);
        dest.writeInt(albumId);
        dest.writeString(albumName);
        dest.writeInt(state);
        dest.writeInt(progress);
        dest.writeInt(errorCode);
        dest.writeInt(retryCount);
        dest.writeString(thumbUrl);
        dest.writeString(bigThumbUrl);
        dest.writeString(originUrl);
        dest.writeString(fileName);
        dest.writeInt(source);
        dest.writeInt(originLevel);
        dest.writeInt(bigThumb ? 1 : 0);
        dest.writeString(filePath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeInt(orientation);
        dest.writeInt(rotation);
        dest.writeLong(imageId);
        dest.writeLong(dateTaken);
        dest.writeLong(addedTime);
        dest.writeString(localPath);
        dest.writeList(tagIds);
        dest.writeString(exifData);
        dest.writeString(sha1);
        dest.writeInt(mediaType);
        dest.writeInt(uploadState);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    /** Cloud type 0 is a local image; any other type is held in the cloud. */
    public boolean isCloudImage() {
        return cloudType != 0;
    }

    public String getId() {
        return id;
    }

    /** The id that identifies the photo on screen: its id, or its path when it has none. */
    public String getImageId() {
        return TextUtils.isEmpty(id) ? path : id;
    }

    public String getPath() {
        return path;
    }

    /** Where the image is fetched from: the cloud object path for cloud images, else the file. */
    public String getSourceId() {
        return isCloudImage() && !TextUtils.isEmpty(cosPath) ? cosPath : path;
    }

    /** The local copy a loader may use instead of the source. */
    public String getSourceExtra() {
        return localPath;
    }

    /** True when the original-quality file is available to show in full resolution. */
    public boolean hasOriginal() {
        return originLevel > 0 || !isCloudImage();
    }

    public abstract String getThumbPath();

    public abstract String getBigThumbPath();

    public abstract String getOriginPath();

    public abstract Key getCacheKey();

    @Override
    public int hashCode() {
        String key = getImageId();
        return key == null ? 0 : key.hashCode() * 31 + cloudType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        AbsImageInfo other = (AbsImageInfo) o;
        return cloudType == other.cloudType && TextUtils.equals(getImageId(), other.getImageId());
    }
}
