/*
 * Pairs a ServiceHeadInfo with a FileManageUpDownloadInfosRespInfo, the same two fields
 * DownloadEventMethod carries, both set through the constructor.
 */
package com.tencent.flutter_core.service.filemanage;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class DownloadUpCallBackMethod {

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
    public DownloadUpCallBackMethod(ServiceHeadInfo head, FileManageUpDownloadInfosRespInfo call) {
        headInfo = head;
        callbackInfo = call;
    }
}
