/*
 * Reply body for a download-URL request. On failure, success is false and the URL is an empty
 * string.
 */
package com.tencent.belnonor.flutter.service.filemanage;

public class FileManageGetPreDownloadUrlRespInfo {

    boolean success;
    String preSignDownloadUrl;

    public FileManageGetPreDownloadUrlRespInfo(boolean success, String preSignDownloadUrl) {
        this.success = success;
        this.preSignDownloadUrl = preSignDownloadUrl;
    }

}
