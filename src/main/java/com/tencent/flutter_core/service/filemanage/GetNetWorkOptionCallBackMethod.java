/*
 * Holds a ServiceHeadInfo together with a FileManageGetUpDownloadNetworkOptionRespInfo in
 * package-private fields that the constructor sets once.
 */
package com.tencent.flutter_core.service.filemanage;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class GetNetWorkOptionCallBackMethod {
    ServiceHeadInfo headInfo;
    FileManageGetUpDownloadNetworkOptionRespInfo callbackInfo;

    public GetNetWorkOptionCallBackMethod(ServiceHeadInfo headInfo, FileManageGetUpDownloadNetworkOptionRespInfo info) {
        this.headInfo = headInfo;
        this.callbackInfo = info;
    }
}
