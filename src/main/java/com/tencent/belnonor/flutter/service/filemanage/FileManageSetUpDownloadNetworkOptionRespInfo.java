/*
 * Reply body for a set-policy request; the handler always sets success to true.
 */
package com.tencent.belnonor.flutter.service.filemanage;

public class FileManageSetUpDownloadNetworkOptionRespInfo {

    boolean success;

    public FileManageSetUpDownloadNetworkOptionRespInfo(boolean success) {
        this.success = success;
    }
}
