/*
 * Reply body for the set-network-option call, carrying only a success flag.
 */
package com.tencent.flutter_core.service.filemanage;

public class FileManageSetUpDownloadNetworkOptionRespInfo {

    public FileManageSetUpDownloadNetworkOptionRespInfo(boolean success) {
        this.success = success;
    }

    boolean success;
}
