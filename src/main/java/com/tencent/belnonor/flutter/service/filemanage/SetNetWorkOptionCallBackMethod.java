/*
 * Holds the head and FileManageSetUpDownloadNetworkOptionRespInfo of a network option callback,
 * pairing them as headInfo and callbackInfo.
 */
package com.tencent.belnonor.flutter.service.filemanage;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

/**
 * 设置网络回调类
 */

public class SetNetWorkOptionCallBackMethod {

    ServiceHeadInfo headInfo;

    FileManageSetUpDownloadNetworkOptionRespInfo callbackInfo;

    /**
     * Keeps both arguments as passed, with no validation or copying.
     */
    public SetNetWorkOptionCallBackMethod(ServiceHeadInfo headInfo, FileManageSetUpDownloadNetworkOptionRespInfo callbackInfo){
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
