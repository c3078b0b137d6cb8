/*
 * Event payload pushed to Flutter when transfer states change, pairing the event header with the
 * encoded transfer items.
 */
package com.tencent.flutter.service.filemanage;

import com.tencent.flutter.service.ServiceHeadInfo;

public class DownloadEventMethod {

    ServiceHeadInfo headInfo;
    FileManageUpDownloadInfosRespInfo callbackInfo;

    public DownloadEventMethod(ServiceHeadInfo headInfo, FileManageUpDownloadInfosRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
