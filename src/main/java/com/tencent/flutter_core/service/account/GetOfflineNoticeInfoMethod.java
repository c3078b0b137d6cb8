/*
 * Reply envelope for getShareSpaceOfflineNotice that pairs the request's headInfo with the notice
 * built from shared preference values.
 */
package com.tencent.flutter_core.service.account;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class GetOfflineNoticeInfoMethod {

    ServiceHeadInfo headInfo;
    GetShareSpaceOfflineNoticeRespInfo callbackInfo;

    public GetOfflineNoticeInfoMethod(ServiceHeadInfo headInfo,
                                      GetShareSpaceOfflineNoticeRespInfo callbackInfo) {
        this.headInfo = headInfo;
        this.callbackInfo = callbackInfo;
    }
}
