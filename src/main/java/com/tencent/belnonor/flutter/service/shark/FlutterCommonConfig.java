package com.tencent.belnonor.flutter.service.shark;

/**
 * Flutter 侧 Shark 请求使用的命令号
 */
public class FlutterCommonConfig {
    /**
     * These ids must match the entries in PrileLiaFactory; any id not listed there yields null
     * structs. They are not final, so they cannot be switch cases.
     */
    public static int cmdId_getFileListPage = 7186;
    public static int cmdId_createFolder = 7195;
    public static int cmdId_createShareFile = 7216;
    public static int cmdId_delFolder = 7196;
    public static int cmdId_queryShareListShark = 7219;
    public static int cmdId_manageSpaceShark=7217;
    public static int cmdId_manageShareSpaceMemberShark=7218;
    public static int cmdId_delFile = 7187;
    public static int cmdId_modifyFolder=7197;
    public static int cmdId_queryShareDetailShark=7220;
    public static int cmdId_submitNamedInfoShark=7221;
    public static int cmdId_transCloudFileToSpaceShark=7222;
    public static int cmdId_createSpaceInviteShark=7325;
    /* 获取VIP信息*/
    public static int cmdId_getUserVIPProfile=7165;
    /* 下载 */
    public static int cmdId_downloadPrepare=7208;

}
