/*
 * Reply body carrying the network option value read from UpDownloadNetworkConfig.
 */
package com.tencent.flutter.service.filemanage;

public class FileManageGetUpDownloadNetworkOptionRespInfo {

    int option;

    public FileManageGetUpDownloadNetworkOptionRespInfo(int option) {
        this.option = option;
    }
}
