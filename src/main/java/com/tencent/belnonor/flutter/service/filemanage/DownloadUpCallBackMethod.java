/*
 * JSON envelope for replies to start-upload, start-download and transfer-list requests, pairing
 * the request's header with the encoded item buffers.
 */
package com.tencent.belnonor.flutter.service.filemanage;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class DownloadUpCallBackMethod {

    public DownloadUpCallBackMethod(ServiceHeadInfo headInfo, FileManageUpDownloadInfosRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
    ServiceHeadInfo headInfo;
    FileManageUpDownloadInfosRespInfo callbackInfo;

}
