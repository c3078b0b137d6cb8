/*
 * Event body carrying the changed space ID that is sent to Flutter.
 */
package com.tencent.belnonor.flutter.service.filemanage;

public class FileManageSpaceIdDataRespInfo {
    String spaceId;

    public FileManageSpaceIdDataRespInfo(String spaceId) {
        this.spaceId = spaceId;
    }
}
