/*
 * Event payload carrying the share-space id sent by sendSpaceIdEventChange.
 */
package com.tencent.flutter.service.filemanage;

public class FileManageSpaceIdDataRespInfo {

    String spaceId;

    public FileManageSpaceIdDataRespInfo(String spaceId) {
        this.spaceId = spaceId;
    }
}
