/*
 * Reply wrapper for a network option read: the request header echoed back with the option value,
 * serialized to JSON by the service.
 */
package com.tencent.flutter.service.filemanage;

import com.tencent.flutter.service.ServiceHeadInfo;

public class GetNetWorkOptionCallBackMethod {

    ServiceHeadInfo headInfo;
    FileManageGetUpDownloadNetworkOptionRespInfo callbackInfo;

    public GetNetWorkOptionCallBackMethod(ServiceHeadInfo headInfo, FileManageGetUpDownloadNetworkOptionRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
