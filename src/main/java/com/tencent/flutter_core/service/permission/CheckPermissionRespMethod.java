/*
 * Reply body for a permission check, pairing the incoming head info with the check result so both
 * are serialized together.
 */
package com.tencent.flutter_core.service.permission;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class CheckPermissionRespMethod {
    public CheckPermissionRespMethod(ServiceHeadInfo headInfo, PermissionCheckRespBean resp) {
        this.headInfo = headInfo;
        this.resp = resp;
    }

    ServiceHeadInfo headInfo;
    PermissionCheckRespBean resp;
}
