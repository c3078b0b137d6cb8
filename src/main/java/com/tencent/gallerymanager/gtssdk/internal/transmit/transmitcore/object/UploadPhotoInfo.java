/*
 * Carries one photo or video through the upload pipeline as a Parcelable record that can cross
 * process boundaries. fromAbsImageInfo builds one from an AbsImageInfo, and toImageInfo or
 * toCloudImageInfo convert it back. writeToParcel and the Parcel constructor form a matched pair;
 * both copy and Binder transport depend on them. Two records are the same item when their file
 * paths match ignoring case, with groupId also compared when this record's groupId is positive.
 * The media type is worked out from the path's suffix on first use and then cached.
 */
package com.tencent.gallerymanager.gtssdk.internal.transmit.transmitcore.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.AbsImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.gtssdk.internal.clouddata.bean.ImageInfo;

import java.util.ArrayList;

/**
 * 上传图片对象
 *
 */

public class UploadPhotoInfo implements Parcelable {


    public long imageId;
    public String filePath = "";
    public int width;
    public int height;
    public long dateTaken;
    public long addedTime;
    public float latitude;
    public float longitude;
    public int orientation;
    public String localPath = "";
    public int sourceType;
    public ArrayList<Integer> tagIds;
    public String sha1;
    public String md5;
    public String exifData;
    public String extraInfo;
    public String remotePath = "";
    public int groupId;
    public long fileSize;
    public long createTime;
    public long modifyTime;
    public int imageWidth;
    public int imageHeight;
    public int rotation;
    public int duration;
    public byte[] payload;
    public boolean isOriginal;
    public boolean isEncrypted;
    public boolean isFavorite;
    public int uploadState = 0;

    /**
     * Cache for getMediaType. A value of -1 means not yet known. Once it holds any other value it
     * is returned as is, even if filePath changes later.
     */
    private int mediaType = -1; //文件类型 -1 未知


    @Override
    public Object clone() throws CloneNotSupportedException {
        // Makes a deep copy through a Parcel round trip rather than Object.clone. The copy
        // therefore gets its own tagIds list and its own payload array.
        return copy();
    }


    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof UploadPhotoInfo) {
            UploadPhotoInfo photoInfo = (UploadPhotoInfo) o;
            // Only this object's groupId picks the rule. When it is positive, both the groups and
            // the paths must match; otherwise the path alone decides. Example: groupId 3 with
            // "/a/B.jpg" equals groupId 3 with "/A/b.JPG", but not groupId 4 with the same path.
            if (groupId > 0) {
                if (groupId == photoInfo.groupId && filePath.equalsIgnoreCase(photoInfo.filePath)) {
                    return true;
                }
            } else {
                if (filePath.equalsIgnoreCase(photoInfo.filePath)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (filePath != null) {
            int h = 0;
            for (int i = 0; i < filePath.length(); i++) {
                // Folds each character's case so that paths equal under equalsIgnoreCase hash
                // alike; "IMG.JPG" and "img.jpg" give the same value. groupId is left out, which
                // still agrees with equals because equal objects always share a path.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(filePath.charAt(i)));
            }
            return h;
        } else {
            return 0;
        }
    }

    public UploadPhotoInfo() {
    }

    // 视频类型：16 mp4, 17 3gp, 18 mov；图片类型：0 jpg, 1 png, 2 gif, 3 heic, 4 heif, 5 webp
    public int getMediaType() {
        // Works out the type only while it is unknown and a path exists. It compares the ending of
        // the upper-cased path, so case does not matter: "clip.Mov" becomes "CLIP.MOV" and yields
        // 18, and "photo.jpeg" yields 0. An unmatched suffix leaves -1, and the check runs again
        // on the next call.
        if (mediaType == -1 && !TextUtils.isEmpty(this.filePath)) {
            String lowerCasePath = this.filePath.toUpperCase();
            if (lowerCasePath.endsWith("MP4")) {
                // mp4 类型
                mediaType = 16;
            } else if (lowerCasePath.endsWith("3GP")) {
                mediaType = 17;
            } else if (lowerCasePath.endsWith("MOV")) {
                mediaType = 18;
            } else if (lowerCasePath.endsWith("JPG") || lowerCasePath.endsWith("JPEG")) {
                mediaType = 0;
            } else if (lowerCasePath.endsWith("PNG")) {
                mediaType = 1;
            } else if (lowerCasePath.endsWith("GIF")) {
                mediaType = 2;
            } else if (lowerCasePath.endsWith("HEIC")) {
                mediaType = 3;
            } else if (lowerCasePath.endsWith("HEIF")) {
                mediaType = 4;
            } else if (lowerCasePath.endsWith("WEBP")) {
                mediaType = 5;
            }
        }
        return mediaType;
    }




    public boolean isVideo() {
        // Each comparison goes through getMediaType, so the first call may also fill the cache.
        return getMediaType() == 17
                || getMediaType() == 16
                || getMediaType() == 18;
    }

    public UploadPhotoInfo copy() {
        //拷贝自身
        Parcel parcel = Parcel.obtain();//从对象池中取出一个parcel对象
        // Rewinding to position 0 is needed before reading back what was just written. The
        // constructor then reads the fields in the same order they were written.
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        UploadPhotoInfo result = CREATOR.createFromParcel(parcel);
        // Returns the parcel to the pool; the copy keeps no reference to it.
        parcel.recycle();

        return result;
    }


    public static UploadPhotoInfo fromAbsImageInfo(AbsImageInfo absImageInfo) {
        UploadPhotoInfo photoInfo = new UploadPhotoInfo();
        photoInfo.filePath = absImageInfo.filePath;
        photoInfo.width = absImageInfo.width;
        photoInfo.height = absImageInfo.height;
        photoInfo.latitude = absImageInfo.latitude;
        photoInfo.longitude = absImageInfo.longitude;
        photoInfo.orientation = absImageInfo.orientation;
        photoInfo.imageId = absImageInfo.imageId;
        photoInfo.dateTaken = absImageInfo.dateTaken;
        photoInfo.addedTime = absImageInfo.addedTime;

        // Only a CloudImageInfo that reports itself as a cloud image supplies a remote path. In
        // every other case remotePath becomes the empty string, so it is never null after this
        // method.
        if (absImageInfo.isCloudImage() && absImageInfo instanceof CloudImageInfo) {
            photoInfo.localPath = absImageInfo.localPath;
            String url = ((CloudImageInfo) absImageInfo).remotePath;
            if (!TextUtils.isEmpty(url)) {
                photoInfo.remotePath = url;
            } else {
                photoInfo.remotePath = "";
            }
        } else {
            photoInfo.localPath = absImageInfo.localPath;
            photoInfo.remotePath = "";
        }
        // Always a new list, empty when the source has no tags, so later edits here do not reach
        // the source's list.
        photoInfo.tagIds = new ArrayList<>();
        if (absImageInfo.tagIds != null && absImageInfo.tagIds.size() > 0) {
            photoInfo.tagIds.addAll(absImageInfo.tagIds);
        }
        photoInfo.exifData = absImageInfo.exifData;
        photoInfo.sha1 = absImageInfo.sha1;
        photoInfo.md5 = absImageInfo.md5;
        // Copies the source's type directly. getMediaType recomputes it from the path only if this
        // value is -1.
        photoInfo.mediaType = absImageInfo.mediaType;
        return photoInfo;
    }


    public ImageInfo toImageInfo() {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.imageId = imageId;
        imageInfo.filePath = filePath;
        imageInfo.localPath = localPath;
        // The result's localPath prefers the remote path when one is set. The assignment just
        // above is therefore overwritten in both branches.
        if (!TextUtils.isEmpty(remotePath)) {
            imageInfo.localPath = remotePath;
        } else {
            imageInfo.localPath = localPath;
        }
        imageInfo.width = width;
        imageInfo.height = height;
        imageInfo.orientation = orientation;
        imageInfo.dateTaken = dateTaken;
        // Assigns the same list instance, so tag edits through either object show in both.
        // toCloudImageInfo does the same.
        imageInfo.tagIds = tagIds;
        imageInfo.addedTime = addedTime;
        imageInfo.mediaType = mediaType;
        return imageInfo;
    }

    /**
     * Unlike toImageInfo, keeps localPath and remotePath separate and also carries latitude,
     * longitude and groupId.
     */
    public CloudImageInfo toCloudImageInfo() {
        CloudImageInfo imageInfo = new CloudImageInfo();
        imageInfo.imageId = imageId;
        imageInfo.filePath = filePath;
        imageInfo.localPath = localPath;
        imageInfo.remotePath = remotePath;
        imageInfo.width = width;
        imageInfo.height = height;
        imageInfo.tagIds = tagIds;
        imageInfo.orientation = orientation;
        imageInfo.dateTaken = dateTaken;
        imageInfo.addedTime = addedTime;
        imageInfo.latitude = latitude;
        imageInfo.longitude = longitude;
        imageInfo.groupId = groupId;
        imageInfo.mediaType = mediaType;
        return imageInfo;
    }


     /*Parcelable*/

    protected UploadPhotoInfo(Parcel in) {
        // Reads fields in exactly the order writeToParcel writes them. Adding, removing or
        // reordering a field means changing both methods together; otherwise every later field is
        // read from the wrong offset.
        imageId = in.readLong();
        filePath = in.readString();
        width = in.readInt();
        height = in.readInt();
        dateTaken = in.readLong();
        addedTime = in.readLong();
        latitude = in.readFloat();
        longitude = in.readFloat();
        orientation = in.readInt();
        localPath = in.readString();
        sourceType = in.readInt();
        // A fresh list is created before reading, so a restored object never shares the writer's
        // list.
        tagIds = new ArrayList<>();
        in.readList(tagIds, Integer.class.getClassLoader());
        sha1 = in.readString();
        md5 = in.readString();
        exifData = in.readString();
        extraInfo = in.readString();
        remotePath = in.readString();
        groupId = in.readInt();
        fileSize = in.readLong();
        createTime = in.readLong();
        modifyTime = in.readLong();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        rotation = in.readInt();
        duration = in.readInt();
        uploadState = in.readInt();
        payload = in.createByteArray();
        // Booleans travel as single bytes: 1 for true, 0 for false.
        isOriginal = in.readByte() != 0;
        isEncrypted = in.readByte() != 0;
        isFavorite = in.readByte() != 0;
        // The cached media type travels last, so a copy does not need to recompute it.
        mediaType = in.readInt();
    }


    /**
     * Required by Parcelable. copy uses it, and so does ITransmitUploadObserver.Stub when it
     * rebuilds incoming lists.
     */
    public static final Creator<UploadPhotoInfo> CREATOR = new Creator<UploadPhotoInfo>() {
        @Override
        public UploadPhotoInfo createFromParcel(Parcel in) {
            return new UploadPhotoInfo(in);
        }

        @Override
        public UploadPhotoInfo[] newArray(int size) {
            return new UploadPhotoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(imageId);
        dest.writeString(filePath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(dateTaken);
        dest.writeLong(addedTime);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeInt(orientation);
        dest.writeString(localPath);
        dest.writeInt(sourceType);
        dest.writeList(tagIds);
        dest.writeString(sha1);
        dest.writeString(md5);
        dest.writeString(exifData);
        dest.writeString(extraInfo);
        dest.writeString(remotePath);
        dest.writeInt(groupId);
        dest.writeLong(fileSize);
        dest.writeLong(createTime);
        dest.writeLong(modifyTime);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeInt(rotation);
        dest.writeInt(duration);
        dest.writeInt(uploadState);
        // uploadState comes before payload here and in the constructor; the two sequences must
        // stay identical.
        dest.writeByteArray(payload);
        dest.writeByte((byte) (isOriginal ? 1 : 0));
        dest.writeByte((byte) (isEncrypted ? 1 : 0));
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeInt(mediaType);
    }


}
