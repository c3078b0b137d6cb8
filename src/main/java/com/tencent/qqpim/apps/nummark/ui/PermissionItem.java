package com.tencent.qqpim.apps.nummark.ui;

/**
 * One row of the permission list: the key passed to PermissionChecker and PermissionRequest,
 * display icon, title and description, and the grant state taken when the row was built.
 */
class PermissionItem {
    /**
     * 权限名
     */
    String permissionName;
    /**
     * 权限图标
     */
    int iconRes;
    /**
     * 权限名称
     */
    String title;
    /**
     * 权限描述
     */
    String description;
    /**
     * 是否已授权
     */
    boolean granted;

    PermissionItem(String permissionName, int iconRes, String title, String description, boolean granted) {
        this.permissionName = permissionName;
        this.iconRes = iconRes;
        this.title = title;
        this.description = description;
        this.granted = granted;
    }
}
