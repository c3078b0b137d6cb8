/*
 * Reply wrapper for a preview link request, pairing the original header with the success flag and
 * link; it is built on the main thread.
 */
package com.tencent.flutter.service.filemanage;

import com.tencent.flutter.service.ServiceHeadInfo;

public class GetPreDownloadUrlCallBackMethod {

    ServiceHeadInfo headInfo;
    FileManageGetPreDownloadUrlRespInfo callbackInfo;

    public GetPreDownloadUrlCallBackMethod(ServiceHeadInfo headInfo, FileManageGetPreDownloadUrlRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
