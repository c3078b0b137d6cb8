/*
 * Reply body that carries a single space id string.
 */
package com.tencent.flutter_core.service.filemanage;

public class FileManageSpaceIdDataRespInfo {

    public FileManageSpaceIdDataRespInfo(String spaceId) {
        this.spaceId = spaceId;
    }

    String spaceId;
}
