/*
 * Reply carrying one integer network option, set through the constructor.
 */
package com.tencent.flutter_core.service.filemanage;

public class FileManageGetUpDownloadNetworkOptionRespInfo {
    /**
     * 网络选项。
     */
    int option;


    /**
     * 构造器。
     * @param optionInfo   网络选项。
     */
    public FileManageGetUpDownloadNetworkOptionRespInfo(int optionInfo) {
        option = optionInfo;
    }
}
