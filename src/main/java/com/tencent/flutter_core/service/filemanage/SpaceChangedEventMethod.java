/*
 * Holds a ServiceHeadInfo together with a FileManageSpaceIdDataRespInfo in package-private fields
 * that the constructor sets once.
 */
package com.tencent.flutter_core.service.filemanage;

import com.tencent.flutter_core.service.ServiceHeadInfo;

public class SpaceChangedEventMethod {
    ServiceHeadInfo headInfo;
    FileManageSpaceIdDataRespInfo callbackInfo;

    public SpaceChangedEventMethod(ServiceHeadInfo headInfo, FileManageSpaceIdDataRespInfo info) {
        this.headInfo = headInfo;
        this.callbackInfo = info;
    }
}
