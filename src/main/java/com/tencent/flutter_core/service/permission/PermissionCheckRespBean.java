/*
 * Result of a permission check: whether every requested permission is granted and which ones are
 * not.
 */
package com.tencent.flutter_core.service.permission;

import java.util.List;

public class PermissionCheckRespBean {

    /**
     * Leaves both fields null; checkPermission fills them after construction.
     */
    public PermissionCheckRespBean() {

    }

    public PermissionCheckRespBean(Boolean allAllowed, List<String> deniedPermissions) {
        this.allAllowed = allAllowed;
        this.deniedPermissions = deniedPermissions;
    }
    Boolean allAllowed;
    List<String> deniedPermissions;

}
