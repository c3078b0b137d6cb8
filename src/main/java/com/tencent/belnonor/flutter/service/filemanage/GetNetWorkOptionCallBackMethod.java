/*
 * JSON envelope replying to a get-policy request, pairing the request header with the policy value
 * read for the requested source.
 */
package com.tencent.belnonor.flutter.service.filemanage;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class GetNetWorkOptionCallBackMethod {

    public GetNetWorkOptionCallBackMethod(ServiceHeadInfo headInfo, FileManageGetUpDownloadNetworkOptionRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
    ServiceHeadInfo headInfo;
    FileManageGetUpDownloadNetworkOptionRespInfo callbackInfo;
}
