/*
 * Outcome of a permission request. PermissionService sets allAllowed on every path, while
 * deniedPermissions is filled only when the request is denied and stays null otherwise.
 */
package com.tencent.flutter_core.service.permission;

import java.util.List;

public class RequestPermissionRespBean {

    public RequestPermissionRespBean() {

    }

    public RequestPermissionRespBean(Boolean allAllowed, List<String> deniedPermissions) {
        this.allAllowed = allAllowed;
        this.deniedPermissions = deniedPermissions;
    }
    Boolean allAllowed;
    List<String> deniedPermissions;

    @Override
    public String toString() {
        return "RequestPermissionRespBean{" +
                "allAllowed=" + allAllowed +
                ", deniedPermissions=" + deniedPermissions +
                '}';
    }
}
