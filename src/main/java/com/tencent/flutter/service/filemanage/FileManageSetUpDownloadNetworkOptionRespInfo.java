/*
 * Reply body for a network option write; the service always sets success to true.
 */
package com.tencent.flutter.service.filemanage;

public class FileManageSetUpDownloadNetworkOptionRespInfo {

    boolean success;

    public FileManageSetUpDownloadNetworkOptionRespInfo(boolean success) {
        this.success = success;
    }
}
