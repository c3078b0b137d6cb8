/*
 * Maps a command id to fresh, empty request and response PrileLia structs for SharkService: getReq
 * supplies the struct the incoming bytes are decoded into, and getRes the one handed to the
 * dispatcher for the answer. Both compare the id with the mutable static fields of
 * FlutterCommonConfig when called, so changing a field there changes which id selects which pair.
 * Each match builds a new instance, so no struct is shared between requests. An id with no branch
 * yields null from both methods.
 */
package com.tencent.flutter.service.shark;

import BELNONOR.UserVipProfileReq;
import BELNONOR.UserVipProfileRes;

import cloudprotocol.ManageShareSpaceMemberRes;
import cloudprotocol.ManageShareSpaceMemberReq;
import cloudprotocol.ManageSpaceRes;
import cloudprotocol.ManageSpaceReq;
import cloudprotocol.ModifyFolderReq;
import cloudprotocol.ModifyFolderRes;
import cloudprotocol.QueryShareDetailRes;
import cloudprotocol.QueryShareDetailReq;
import cloudprotocol.QueryShareListRes;
import cloudprotocol.QueryShareListReq;
import cloudprotocol.SubmitNamedInfoRes;
import cloudprotocol.SubmitNamedInfoReq;
import cloudprotocol.TransCloudFileToSpaceRes;
import cloudprotocol.TransCloudFileToSpaceReq;
import cloudprotocol.CreateFolderReq;
import cloudprotocol.CreateFolderRes;
import cloudprotocol.CreateShareFileReq;
import cloudprotocol.CreateShareFileRes;
import cloudprotocol.CreateSpaceInviteRes;
import cloudprotocol.CreateSpaceInviteReq;
import cloudprotocol.DelFileReq;
import cloudprotocol.DelFileRes;
import cloudprotocol.DelFolderReq;
import cloudprotocol.DelFolderRes;
import cloudprotocol.DownloadPrepareReq;
import cloudprotocol.DownloadPrepareRes;
import cloudprotocol.GetFileListPageReq;
import cloudprotocol.GetFileListPageRes;

import com.qq.taf.jce.PrileLia;

public class PrileLiaFactory {
    /**
     * Branches are tried in order and the first equal id wins; with the current values all ids are
     * distinct, so order has no effect. For example, 7187 (cmdId_delFile) returns a DelFileReq.
     */
    static PrileLia getReq(int cmd) {
        if (cmd == FlutterCommonConfig.cmdId_getFileListPage) {
            return new GetFileListPageReq();
        } else if (cmd == FlutterCommonConfig.cmdId_createFolder) {
            return new CreateFolderReq();
        } else if (cmd == FlutterCommonConfig.cmdId_createShareFile) {
            return new CreateShareFileReq();
        } else if (cmd == FlutterCommonConfig.cmdId_delFolder) {
            return new DelFolderReq();
        } else if (cmd == FlutterCommonConfig.cmdId_modifyFolder) {
            return new ModifyFolderReq();
        } else if (cmd == FlutterCommonConfig.cmdId_delFile) {
            return new DelFileReq();
        } else if (cmd == FlutterCommonConfig.cmdId_queryShareListShark) {
            return new QueryShareListReq();
        } else if (cmd == FlutterCommonConfig.cmdId_manageSpaceShark) {
            return new ManageSpaceReq();
        } else if (cmd == FlutterCommonConfig.cmdId_manageShareSpaceMemberShark) {
            return new ManageShareSpaceMemberReq();
        } else if (cmd == FlutterCommonConfig.cmdId_queryShareDetailShark) {
            return new QueryShareDetailReq();
        } else if (cmd == FlutterCommonConfig.cmdId_submitNamedInfoShark) {
            return new SubmitNamedInfoReq();
        } else if (cmd == FlutterCommonConfig.cmdId_transCloudFileToSpaceShark) {
            return new TransCloudFileToSpaceReq();
        } else if (cmd == FlutterCommonConfig.cmdId_createSpaceInviteShark) {
            return new CreateSpaceInviteReq();
        } else if (cmd == FlutterCommonConfig.cmdId_getUserVIPProfile) {
            return new UserVipProfileReq();
        } else if (cmd == FlutterCommonConfig.cmdId_downloadPrepare) {
            return new DownloadPrepareReq();
        }
        // Reached for any id that no branch matched, such as 9999.
        return null;
    }

    /**
     * Must stay in step with getReq: each id needs the Res type that pairs with the Req built
     * there, so 7187 gives DelFileRes. Here delFile is tested before modifyFolder, the reverse of
     * getReq; that matters only if those two fields held the same value, since the two methods
     * would then pick different commands.
     */
    static PrileLia getRes(int cmd) {
        if (cmd == FlutterCommonConfig.cmdId_getFileListPage) {
            return new GetFileListPageRes();
        } else if (cmd == FlutterCommonConfig.cmdId_createFolder) {
            return new CreateFolderRes();
        } else if (cmd == FlutterCommonConfig.cmdId_createShareFile) {
            return new CreateShareFileRes();
        } else if (cmd == FlutterCommonConfig.cmdId_delFolder) {
            return new DelFolderRes();
        } else if (cmd == FlutterCommonConfig.cmdId_delFile) {
            return new DelFileRes();
        } else if (cmd == FlutterCommonConfig.cmdId_modifyFolder) {
            return new ModifyFolderRes();
        } else if (cmd == FlutterCommonConfig.cmdId_queryShareListShark) {
            return new QueryShareListRes();
        } else if (cmd == FlutterCommonConfig.cmdId_manageSpaceShark) {
            return new ManageSpaceRes();
        } else if (cmd == FlutterCommonConfig.cmdId_manageShareSpaceMemberShark) {
            return new ManageShareSpaceMemberRes();
        } else if (cmd == FlutterCommonConfig.cmdId_queryShareDetailShark) {
            return new QueryShareDetailRes();
        } else if (cmd == FlutterCommonConfig.cmdId_submitNamedInfoShark) {
            return new SubmitNamedInfoRes();
        } else if (cmd == FlutterCommonConfig.cmdId_transCloudFileToSpaceShark) {
            return new TransCloudFileToSpaceRes();
        } else if (cmd == FlutterCommonConfig.cmdId_createSpaceInviteShark) {
            return new CreateSpaceInviteRes();
        } else if (cmd == FlutterCommonConfig.cmdId_getUserVIPProfile) {
            return new UserVipProfileRes();
        } else if (cmd == FlutterCommonConfig.cmdId_downloadPrepare) {
            return new DownloadPrepareRes();
        }
        // Null for an unmatched id; SharkService hands this value to the dispatcher as the
        // response struct.
        return null;
    }
}
