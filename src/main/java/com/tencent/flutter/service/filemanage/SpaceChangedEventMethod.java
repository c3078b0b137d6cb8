/*
 * Holds a service header together with a space-id response as one plain message object; the
 * constructor stores both references as given.
 */
package com.tencent.flutter.service.filemanage;

import com.tencent.flutter.service.ServiceHeadInfo;

public class SpaceChangedEventMethod {
    ServiceHeadInfo headInfo;
    FileManageSpaceIdDataRespInfo callbackInfo;

    public SpaceChangedEventMethod(ServiceHeadInfo headInfo, FileManageSpaceIdDataRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
