/*
 * Reply body carrying the network policy value read for the requested source.
 */
package com.tencent.belnonor.flutter.service.filemanage;

public class FileManageGetUpDownloadNetworkOptionRespInfo {
    int option;

    public FileManageGetUpDownloadNetworkOptionRespInfo(int option) {
        this.option = option;
    }
}
