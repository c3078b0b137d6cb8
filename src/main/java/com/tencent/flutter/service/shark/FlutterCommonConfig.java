package com.tencent.flutter.service.shark;

/***
 * Flutter 通用接口配置
 */
public class FlutterCommonConfig {
    /**
     * Each id here needs a matching branch in both PrileLiaFactory.getReq and getRes. These
     * fields are mutable statics, and the factory reads them at call time.
     */
    public static int cmdId_getFileListPage = 7186;// 获取文件列表
    public static int cmdId_createFolder = 7195;//新建文件夹
    public static int cmdId_createShareFile = 7216;//新建分享文件
    public static int cmdId_createSpaceInviteShark = 7325;//创建空间邀请
    public static int cmdId_delFolder = 7196;// 删除文件夹
    public static int cmdId_modifyFolder = 7197;//修改文件夹
    public static int cmdId_delFile = 7187;//删除文件
    public static int cmdId_queryShareListShark = 7219;//分享列表查询
    public static int cmdId_manageSpaceShark = 7217;//空间管理
    public static int cmdId_manageShareSpaceMemberShark = 7218;//空间成员管理
    public static int cmdId_queryShareDetailShark = 7220;//查询分享详情
    public static int cmdId_submitNamedInfoShark = 7221;//提交名片
    public static int cmdId_transCloudFileToSpaceShark = 7222;//云端文件转移到空间
    public static int cmdId_getUserVIPProfile = 7165;//Vip信息
    public static int cmdId_downloadPrepare = 7208;//文件下载准备
}
