// Stand-in for the gallery photo-backup SDK's CloudImageInfo (no registry serves it): the data
// holder of a photo kept in the cloud (cloud ids, remote path, source, a pending update from the
// last sync), parcelled after the AbsImageInfo fields.
package com.tencent.gallerymanager.gtssdk.internal.clouddata.bean;

import android.os.Parcel;
import android.text.TextUtils;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ObjectKey;

public class CloudImageInfo extends AbsImageInfo {
    /** Cloud type of images that live in the cloud. */
    public static final int CLOUD_TYPE_CLOUD = 1;

    public long takenTime;
    public String fileHash;
    public boolean isPrivate;
    public String thumbnailPath;
    public short flags;
    public String cloudId;
    public int cloudAlbumId;
    public String remotePath = "";
    public int groupId;
    /** Where the image came from; 9200002 marks the transfer station. */
    public int sourceType;
    /** Newer values received for this image, applied when the image is shown. */
    public CloudImageInfo pendingUpdate;

    public CloudImageInfo() {
        super(CLOUD_TYPE_CLOUD);
    }

    protected CloudImageInfo(Parcel in) {
        super(in);
        takenTime = in.readLong();
        fileHash = in.readString();
        isPrivate = in.readInt() == 1;
        thumbnailPath = in.readString();
        flags = (short) in.readInt();
        cloudId = in.readString();
        cloudAlbumId = in.readInt();
        remotePath = in.readString();
        groupId = in.readInt();
        sourceType = in.readInt();
    }

    public static final Creator<CloudImageInfo> CREATOR = new Creator<CloudImageInfo>() {
        @Override
        public CloudImageInfo createFromParcel(Parcel in) {
            int cloudType = in.readInt();
            CloudImageInfo info = new CloudImageInfo(in);
            info.setCloudType(cloudType);
            return info;
        }

        @Override
        public CloudImageInfo[] newArray(int size) {
            return new CloudImageInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(takenTime);
        dest.writeString(fileHash);
        dest.writeInt(isPrivate ? 1 : 0);
        dest.writeString(thumbnailPath);
        dest.writeInt(this.flags);
        dest.writeString(cloudId);
        dest.writeInt(cloudAlbumId);
        dest.writeString(remotePath);
        dest.writeInt(groupId);
        dest.writeInt(sourceType);
    }

    @Override
    public String getId() {
        return TextUtils.isEmpty(id) ? cloudId : id;
    }

    @Override
    public String getImageId() {
        String imageKey = getId();
        return TextUtils.isEmpty(imageKey) ? path : imageKey;
    }

    @Override
    public String getThumbPath() {
        return firstNonEmpty(thumbUrl, bigThumbUrl, originUrl, path);
    }

    @Override
    public String getBigThumbPath() {
        return firstNonEmpty(bigThumbUrl, originUrl, thumbUrl, path);
    }

    @Override
    public String getOriginPath() {
        return firstNonEmpty(originUrl, bigThumbUrl, thumbUrl, path);
    }

    @Override
    public Key getCacheKey() {
        return new ObjectKey(String.valueOf(getImageId()) + size + modifyTime);
    }

    /** An image can go to the transfer station once it is held in the cloud. */
    public boolean isTransferable() {
        return !TextUtils.isEmpty(remotePath) || !TextUtils.isEmpty(cosPath);
    }

    public boolean hasPendingUpdate() {
        return pendingUpdate != null;
    }

    /**
     * Takes over the values that a sync may change (urls, state, size, times, local copy) from
     * the pending update and drops it.
     */
    public void applyPendingUpdate() {
        CloudImageInfo update = pendingUpdate;
        if (update == null) {
            return;
        }
        pendingUpdate = null;
        thumbUrl = update.thumbUrl;
        bigThumbUrl = update.bigThumbUrl;
        originUrl = update.originUrl;
        remotePath = update.remotePath;
        state = update.state;
        sourceType = update.sourceType;
        uploadState = update.uploadState;
        size = update.size;
        modifyTime = update.modifyTime;
        uploadTime = update.uploadTime;
        width = update.width;
        height = update.height;
        if (!TextUtils.isEmpty(update.localPath)) {
            localPath = update.localPath;
        }
    }

    private static String firstNonEmpty(String... candidates) {
        for (String candidate : candidates) {
            if (!TextUtils.isEmpty(candidate)) {
                return candidate;
            }
        }
        return null;
    }
}
