/*
 * The two permission kinds. fromInt maps 0 to AUTO_BOOT and 1 to SURVIVE, and maps any other
 * number to THIS_VERSION_NO_HANDLE, which callers treat as a row to skip.
 */
package com.tencent.belnonor.common.configfile.parse.permissiontips;

public enum PermissionType {
    THIS_VERSION_NO_HANDLE(-1),
    // 自启权限
    AUTO_BOOT(0),
    // 存活权限
    SURVIVE(1),;

    int flag;

    public int toInt() {
        return this.flag;
    }

    PermissionType(int flag) {
        this.flag = flag;
    }

    public static PermissionType fromInt(int flag) {
        switch (flag) {
            case 0:
                return AUTO_BOOT;
            case 1:
                return SURVIVE;
            default:
                return THIS_VERSION_NO_HANDLE;
        }
    }
}
