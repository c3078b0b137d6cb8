/*
 * Reply body for a preview link request. On failure the service fills the link with an empty
 * string and success with false.
 */
package com.tencent.flutter.service.filemanage;

public class FileManageGetPreDownloadUrlRespInfo {

    boolean success;
    String preSignDownloadUrl;

    public FileManageGetPreDownloadUrlRespInfo(boolean success, String preSignDownloadUrl) {
        this.success = success;
        this.preSignDownloadUrl = preSignDownloadUrl;
    }
}
