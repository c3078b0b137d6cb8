/*
 * Message body parsed from a permissionRequest call: the head info plus the request bean with
 * title, rationale text and permissions to ask for.
 */
package com.tencent.flutter_core.service.permission;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class RequestPermissionMethod {

    public RequestPermissionMethod(ServiceHeadInfo headInfo, RequestPermissionReqBean permissionRequestBean) {
        this.headInfo = headInfo;
        this.permissionRequestBean = permissionRequestBean;
    }

    ServiceHeadInfo headInfo;
    RequestPermissionReqBean permissionRequestBean;
}
