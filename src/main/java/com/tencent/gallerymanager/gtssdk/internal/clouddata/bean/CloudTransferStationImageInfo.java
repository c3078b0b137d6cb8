/*
 * Represents a cloud image placed in the transfer station. The copy constructor takes the fields
 * of a CloudImageInfo one by one and stamps transferTime with the current time in whole seconds,
 * so the new object records when it entered the station rather than any time carried by the
 * source.
 */
package com.tencent.gallerymanager.gtssdk.internal.clouddata.bean;

public class CloudTransferStationImageInfo extends CloudImageInfo {
    /**
     * 进入中转站时间（秒）
     */
    public long transferTime;

    /**
     * Leaves transferTime at 0, so callers that use this constructor must set it themselves.
     */
    public CloudTransferStationImageInfo() {}

    public CloudTransferStationImageInfo(CloudImageInfo than) {
        this.takenTime = than.takenTime;
        this.filePath = than.filePath;

        this.width = than.width;
        this.height = than.height;
        this.rotation = than.rotation;

        this.fileHash = than.fileHash;
        this.isPrivate = than.isPrivate;
        this.thumbnailPath = than.thumbnailPath;

        this.flags = than.flags;
        this.cloudId = than.cloudId;
        this.cloudAlbumId = than.cloudAlbumId;
        // Integer division drops the milliseconds, e.g. 5,999 ms gives 5 s. The value comes from
        // the clock, not from than.
        this.transferTime = System.currentTimeMillis() / 1000;


        this.path = than.path;
        this.size = than.size;
        this.mimeType = than.mimeType;
        this.addTime = than.addTime;
        this.uploadTime = than.uploadTime;
        this.sha = than.sha;
        this.md5 = than.md5;
        this.cosPath = than.cosPath;
        this.modifyTime = than.modifyTime;
        this.id = than.id;
        this.albumId = than.albumId;
        this.albumName = than.albumName;
        this.state = than.state;
        this.progress = than.progress;
        this.errorCode = than.errorCode;
        this.retryCount = than.retryCount;
        this.thumbUrl = than.thumbUrl;
        this.bigThumbUrl = than.bigThumbUrl;
        this.originUrl = than.originUrl;
        this.fileName = than.fileName;
        this.source = than.source;
        this.originLevel = than.originLevel;
        this.bigThumb = than.bigThumb;
        this.cloudType = than.cloudType;
    }
}
