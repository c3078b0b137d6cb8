/*
 * Reply payload for start-upload, start-download and transfer-list requests, echoing the header
 * alongside the encoded transfer items.
 */
package com.tencent.flutter.service.filemanage;

import com.tencent.flutter.service.ServiceHeadInfo;

public class DownloadUpCallBackMethod {

    ServiceHeadInfo headInfo;
    FileManageUpDownloadInfosRespInfo callbackInfo;

    public DownloadUpCallBackMethod(ServiceHeadInfo headInfo, FileManageUpDownloadInfosRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
