/*
 * Holds the head and FileManageSpaceIdDataRespInfo of a space change event as headInfo and
 * callbackInfo.
 */
package com.tencent.belnonor.flutter.service.filemanage;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

/**
 * 空间信息返回的回调类
 */

public class SpaceChangedEventMethod {

    ServiceHeadInfo headInfo;

    FileManageSpaceIdDataRespInfo callbackInfo;

    /**
     * Stores both arguments by reference, unchecked.
     */
    public SpaceChangedEventMethod(ServiceHeadInfo headInfo, FileManageSpaceIdDataRespInfo callbackInfo){
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
