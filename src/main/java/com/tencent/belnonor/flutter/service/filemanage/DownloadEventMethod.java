/*
 * JSON envelope for a pushed transfer-state event: the header plus the encoded item buffers,
 * turned into JSON by NativeJsonUtils.
 */
package com.tencent.belnonor.flutter.service.filemanage;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class DownloadEventMethod {

    public DownloadEventMethod(ServiceHeadInfo headInfo, FileManageUpDownloadInfosRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
    ServiceHeadInfo headInfo;
    FileManageUpDownloadInfosRespInfo callbackInfo;

}
