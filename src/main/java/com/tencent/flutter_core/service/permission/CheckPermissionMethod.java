/*
 * Message body that PermissionService parses from a permissionCheck call: the head info plus the
 * request bean whose permission list is checked.
 */
package com.tencent.flutter_core.service.permission;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class CheckPermissionMethod {
    public CheckPermissionMethod(ServiceHeadInfo headInfo, PermissionCheckRequestBean permissionCheckBean) {
        this.headInfo = headInfo;
        this.permissionCheckBean = permissionCheckBean;
    }

    ServiceHeadInfo headInfo;
    PermissionCheckRequestBean permissionCheckBean;
}
