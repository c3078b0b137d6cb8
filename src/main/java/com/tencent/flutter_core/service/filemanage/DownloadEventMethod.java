/*
 * Event message built by FileEventSendUtils.sendEvent: a header plus the transfer-state payload,
 * which is serialized through NativeJsonUtils.toJson and sent.
 */
package com.tencent.flutter_core.service.filemanage;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class DownloadEventMethod {

    ServiceHeadInfo headInfo;

    /**
     * 回调信息
     */
    FileManageUpDownloadInfosRespInfo callbackInfo;

    /**
     * 构造器。
     * @param head   ServiceHeadInfo。
     * @param call        回调信息。
     */
    public DownloadEventMethod(ServiceHeadInfo head, FileManageUpDownloadInfosRespInfo call) {
        headInfo = head;
        callbackInfo = call;
    }
}
