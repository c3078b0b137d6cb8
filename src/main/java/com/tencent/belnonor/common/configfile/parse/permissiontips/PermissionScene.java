/*
 * Scenes in which a permission dialog may appear. Each scene pairs a place (permission center,
 * after a sync succeeds, leaving the app, the recycle page) with one of the two permission kinds.
 * The flag is the number used for a scene in the config rows.
 */
package com.tencent.belnonor.common.configfile.parse.permissiontips;

public enum PermissionScene {
    THIS_VERSION_NO_HANDLE(-1),
    // 权限中心-自启权限弹窗
    PERMISSION_CENTER_AUTO_BOOT(0),
    // 权限中心-存活权限弹窗
    PERMISSION_CENTER_SURVIVE(1),
    // 同步成功后-自启
    MAIN_SYNC_SUCCESS_AUTO_BOOT(2),
    // 同步成功后-存活
    MAIN_SYNC_SUCCESS_SURVIVE(3),
    // 离开APP前的弹窗-自启
    EXIT_APP_AUTO_BOOT(4),
    // 离开APP前的弹窗-存活权限
    EXIT_APP_SURVIVE(5),
    // 时光机页面回收站-自启
    TIMEMACHINE_RECYCLE_AUTO_BOOT(6),
    // 时光机页面回收站-存活权限
    TIMEMACHINE_RECYCLE_SURVIVE(7),
    ;

    int flag;

    public int toInt() {
        return this.flag;
    }

    PermissionScene(int flag) {
        this.flag = flag;
    }

    /**
     * Maps a config number to its scene. Any number other than 0 to 7, including -1, gives
     * THIS_VERSION_NO_HANDLE, which the parser uses to skip the row. For example, 8 gives
     * THIS_VERSION_NO_HANDLE.
     */
    public static PermissionScene fromInt(int flag) {
        switch (flag) {
            case 0:
                return PERMISSION_CENTER_AUTO_BOOT;
            case 1:
                return PERMISSION_CENTER_SURVIVE;
            case 2:
                return MAIN_SYNC_SUCCESS_AUTO_BOOT;
            case 3:
                return MAIN_SYNC_SUCCESS_SURVIVE;
            case 4:
                return EXIT_APP_AUTO_BOOT;
            case 5:
                return EXIT_APP_SURVIVE;
            case 6:
                return TIMEMACHINE_RECYCLE_AUTO_BOOT;
            case 7:
                return TIMEMACHINE_RECYCLE_SURVIVE;
            default:
                return THIS_VERSION_NO_HANDLE;
        }
    }
}
