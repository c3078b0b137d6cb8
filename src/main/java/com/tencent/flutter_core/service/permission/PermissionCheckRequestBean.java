/*
 * Lists the permission strings to check; PermissionService treats a null bean or null list as
 * nothing to check.
 */
package com.tencent.flutter_core.service.permission;

import java.util.List;

public class PermissionCheckRequestBean {
    public PermissionCheckRequestBean(List<String> permissions) {
        this.permissions = permissions;
    }

    List<String> permissions;

}
