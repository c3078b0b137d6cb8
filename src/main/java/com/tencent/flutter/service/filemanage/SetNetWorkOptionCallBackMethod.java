/*
 * Reply wrapper for a network option write, pairing the request header with the success result
 * before it is serialized to JSON.
 */
package com.tencent.flutter.service.filemanage;

import com.tencent.flutter.service.ServiceHeadInfo;

public class SetNetWorkOptionCallBackMethod {

    ServiceHeadInfo headInfo;
    FileManageSetUpDownloadNetworkOptionRespInfo callbackInfo;

    public SetNetWorkOptionCallBackMethod(ServiceHeadInfo headInfo, FileManageSetUpDownloadNetworkOptionRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
