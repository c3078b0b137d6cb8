/*
 * Holds the integer command ids that PrileLiaFactory compares against to pick request and response
 * structs. The ids fall in two runs, 7165 to 7325 and 7742 to 7760, with the first six written in
 * hex. The fields are not final, so they are not compile-time constants, and the factory reads
 * their current values on every lookup.
 */
package com.tencent.flutter_core.service.shark;

/**
 * Command ids used by PrileLiaFactory for both request and response lookups. Each value must stay
 * unique, because the factory's first matching branch wins.
 */
public class FlutterCommonConfig {
    /**
     * In decimal these six hex ids are 7186, 7195, 7216, 7187, 7196 and 7197, so none of them
     * equals a decimal id below. For example, 0x1c30 is 7216, one under cmdId_manageSpaceShark at
     * 7217.
     */
    public static int cmdId_getFileListPage = 0x1c12;
    public static int cmdId_createFolder = 0x1c1b;
    public static int cmdId_createShareFile = 0x1c30;
    public static int cmdId_delFile = 0x1c13;
    public static int cmdId_delFolder = 0x1c1c;
    public static int cmdId_modifyFolder = 0x1c1d;

    public static int cmdId_queryShareListShark = 7219;
    public static int cmdId_manageSpaceShark = 7217;
    public static int cmdId_manageShareSpaceMemberShark = 7218;

    public static int cmdId_queryShareDetailShark = 7220;

    /**
     * PrileLiaFactory.getRes has a branch for this id but getReq does not, so getReq returns null
     * for 7208.
     */
    public static int cmdId_downloadPrepare = 7208;

    public static int cmdId_submitNamedInfoShark = 7221;
    public static int cmdId_transCloudFileToSpaceShark = 7222;
    public static int cmdId_createSpaceInviteShark = 7325;
    public static int cmdId_getUserVIPProfile = 7165;

    public static int cmdId_queryShareContactLimit = 7743;
    public static int cmdId_createContactShare = 7742;
    public static int cmdId_createContactSpace = 7752;
    public static int cmdId_getContactSpaceList = 7753;
    public static int cmdId_getContactSpaceInfo = 7754;
    public static int cmdId_modifyContactSpaceInfo = 7755;
    public static int cmdId_deleteContactSpace = 7756;
    public static int cmdId_getSpaceContactList = 7759;
    public static int cmdId_deleteSpaceContact = 7760;
    public static int cmdId_submitSpaceContact = 7757;
}
