/*
 * Holds the head and FileManageGetPreDownloadUrlRespInfo of a pre-download URL callback, pairing
 * them as headInfo and callbackInfo.
 */
package com.tencent.belnonor.flutter.service.filemanage;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

/**
 * 加载预览文件的回调类
 */

public class GetPreDownloadUrlCallBackMethod {

    ServiceHeadInfo headInfo;
    FileManageGetPreDownloadUrlRespInfo callbackInfo;

    /**
     * Stores both references as given, without null checks or copies.
     */
    public GetPreDownloadUrlCallBackMethod(ServiceHeadInfo headInfo, FileManageGetPreDownloadUrlRespInfo callbackInfo){
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
