/*
 * Holds a ServiceHeadInfo together with a FileManageSetUpDownloadNetworkOptionRespInfo in
 * package-private fields that the constructor sets once, so both can travel as one message.
 */
package com.tencent.flutter_core.service.filemanage;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class SetNetWorkOptionCallBackMethod {
    ServiceHeadInfo headInfo;
    FileManageSetUpDownloadNetworkOptionRespInfo callbackInfo;

    public SetNetWorkOptionCallBackMethod(ServiceHeadInfo headInfo,
            FileManageSetUpDownloadNetworkOptionRespInfo info) {
        this.headInfo = headInfo;
        this.callbackInfo = info;
    }
}
