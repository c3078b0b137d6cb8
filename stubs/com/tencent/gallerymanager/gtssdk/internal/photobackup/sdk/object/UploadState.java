// Stand-in for the gallery photo-backup SDK's UploadState (no registry serves it): the upload
// state of a photo and its int code as stored in the image beans.
package com.tencent.gallerymanager.gtssdk.internal.photobackup.sdk.object;

public enum UploadState {
    NOT_UPLOAD(0),
    WAITING(1),
    UPLOADING(2),
    UPLOAD_PAUSE(3),
    UPLOAD_FAIL(4),
    UPLOADED(5);

    private final int code;

    UploadState(int code) {
        this.code = code;
    }

    public int toInt() {
        return code;
    }
}
