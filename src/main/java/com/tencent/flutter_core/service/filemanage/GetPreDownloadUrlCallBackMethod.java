/*
 * Holds a ServiceHeadInfo together with a FileManageGetPreDownloadUrlRespInfo in package-private
 * fields that the constructor sets once.
 */
package com.tencent.flutter_core.service.filemanage;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class GetPreDownloadUrlCallBackMethod {
    ServiceHeadInfo headInfo;
    FileManageGetPreDownloadUrlRespInfo callbackInfo;

    public GetPreDownloadUrlCallBackMethod(ServiceHeadInfo headInfo, FileManageGetPreDownloadUrlRespInfo info) {
        this.headInfo = headInfo;
        this.callbackInfo = info;
    }
}
