/*
 * Reply body for a permission request, carrying the original head info with the outcome so both
 * are serialized back to Flutter together.
 */
package com.tencent.flutter_core.service.permission;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class RequestPermissionRespMethod {
    public RequestPermissionRespMethod(ServiceHeadInfo headInfo, RequestPermissionRespBean resp) {
        this.headInfo = headInfo;
        this.resp = resp;
    }

    ServiceHeadInfo headInfo;
    RequestPermissionRespBean resp;
}
