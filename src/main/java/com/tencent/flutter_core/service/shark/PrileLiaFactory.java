/*
 * Turns a command id into a new, empty PrileLia struct, either for the request body or for the
 * response body. Both methods test the id against the FlutterCommonConfig fields one at a time in
 * an if-else chain and build a fresh object on each call, so no instance is shared between calls.
 * An id with no branch yields null rather than an exception. The ap and as packages both have
 * classes with the same short names, so whichever one isn't imported is written fully qualified.
 */
package com.tencent.flutter_core.service.shark;

import BELNONOR.ec_2;
import BELNONOR.ed_2;

import ap.b_2;
import ap.c_2;
import ap.d_2;
import ap.f_2;
import ap.h_2;
import ap.l_2;
import ap.n_2;
import ap.o_2;
import ap.q_2;
import ap.t_2;
import ap.u_2;
import ap.x_2;

import as.ah_2;
import as.ai_2;
import as.aj_2;
import as.ak_2;
import as.am_2;
import as.an_2;
import as.as_2;
import as.at_2;
import as.au_2;
import as.av_2;
import as.bd_2;
import as.be_2;
import as.bg_2;
import as.bh_2;
import as.e_2;
import as.g_2;
import as.i_2;
import as.j_2;
import as.k_2;
import as.m_2;
import as.r_2;
import as.y_2;
import as.z_2;

import com.qq.taf.jce.PrileLia;

/**
 * Maps a command id from FlutterCommonConfig to an empty JCE struct for the request or response
 * body. Each command has different request and response types, drawn from the ap, as and BELNONOR
 * packages.
 */
public class PrileLiaFactory {

    /**
     * Package-private, so only classes in this package can call it. For example, cmd 0x1c12 (7186)
     * matches the first branch and returns a new as.y_2. For cmdId_downloadPrepare (7208), or any
     * unknown id, no branch matches and the method returns null.
     */
    static PrileLia getReq(int cmd) {

        // 根据id 创建相对的req
        if (cmd == FlutterCommonConfig.cmdId_getFileListPage) {
            return new y_2();
        } else if (cmd == FlutterCommonConfig.cmdId_createFolder) {
            return new e_2();
        } else if (cmd == FlutterCommonConfig.cmdId_createShareFile) {
            return new g_2();
        } else if (cmd == FlutterCommonConfig.cmdId_delFolder) {
            return new m_2();
        } else if (cmd == FlutterCommonConfig.cmdId_modifyFolder) {
            return new am_2();
        } else if (cmd == FlutterCommonConfig.cmdId_delFile) {
            return new k_2();
        } else if (cmd == FlutterCommonConfig.cmdId_queryShareListShark) {
            return new av_2();
        } else if (cmd == FlutterCommonConfig.cmdId_manageSpaceShark) {
            return new ak_2();
        } else if (cmd == FlutterCommonConfig.cmdId_manageShareSpaceMemberShark) {
            return new ai_2();
        } else if (cmd == FlutterCommonConfig.cmdId_queryShareDetailShark) {
            return new at_2();
        } else if (cmd == FlutterCommonConfig.cmdId_submitNamedInfoShark) {
            return new be_2();
        } else if (cmd == FlutterCommonConfig.cmdId_transCloudFileToSpaceShark) {
            return new bh_2();
        } else if (cmd == FlutterCommonConfig.cmdId_createSpaceInviteShark) {
            return new j_2();
        } else if (cmd == FlutterCommonConfig.cmdId_getUserVIPProfile) {
            // ec_2, and ed_2 in getRes, are the only types taken from the BELNONOR package.
            return new ec_2();

        } else if (cmd == FlutterCommonConfig.cmdId_queryShareContactLimit) {
            return new t_2();
        } else if (cmd == FlutterCommonConfig.cmdId_createContactShare) {
            return new b_2();
        } else if (cmd == FlutterCommonConfig.cmdId_createContactSpace) {
            return new d_2();
        } else if (cmd == FlutterCommonConfig.cmdId_getContactSpaceList) {
            return new n_2();
        } else if (cmd == FlutterCommonConfig.cmdId_getContactSpaceInfo) {
            return new l_2();
        } else if (cmd == FlutterCommonConfig.cmdId_modifyContactSpaceInfo) {
            return new q_2();
        } else if (cmd == FlutterCommonConfig.cmdId_deleteContactSpace) {
            return new h_2();

        } else if (cmd == FlutterCommonConfig.cmdId_getSpaceContactList) {
            // Written as ap.j_2 because the bare name j_2 already means the imported as.j_2, which
            // is used above for cmdId_createSpaceInviteShark.
            return new ap.j_2();
        } else if (cmd == FlutterCommonConfig.cmdId_deleteSpaceContact) {
            return new f_2();
        } else if (cmd == FlutterCommonConfig.cmdId_submitSpaceContact) {
            return new x_2();
        }

        return null;
    }

    /**
     * Works like getReq but for the response body, and adds a branch for cmdId_downloadPrepare.
     * Its chain tests delFile before modifyFolder, which gives the same results because every id
     * is distinct. For example, 7752 (cmdId_createContactSpace) gives ap.d_2 from getReq and
     * ap.e_2 from here.
     */
    static PrileLia getRes(int cmd) {

        // 根据id 创建相对的res
        if (cmd == FlutterCommonConfig.cmdId_getFileListPage) {
            return new z_2();
        } else if (cmd == FlutterCommonConfig.cmdId_createFolder) {
            // Qualified because the imported f_2 is ap.f_2, which getReq uses as the
            // deleteSpaceContact request.
            return new as.f_2();
        } else if (cmd == FlutterCommonConfig.cmdId_createShareFile) {
            return new as.h_2();
        } else if (cmd == FlutterCommonConfig.cmdId_delFolder) {
            return new as.n_2();
        } else if (cmd == FlutterCommonConfig.cmdId_delFile) {
            return new as.l_2();
        } else if (cmd == FlutterCommonConfig.cmdId_modifyFolder) {
            return new an_2();
        } else if (cmd == FlutterCommonConfig.cmdId_queryShareListShark) {
            return new au_2();
        } else if (cmd == FlutterCommonConfig.cmdId_manageSpaceShark) {
            return new aj_2();
        } else if (cmd == FlutterCommonConfig.cmdId_manageShareSpaceMemberShark) {
            return new ah_2();
        } else if (cmd == FlutterCommonConfig.cmdId_queryShareDetailShark) {
            return new as_2();
        } else if (cmd == FlutterCommonConfig.cmdId_submitNamedInfoShark) {
            return new bd_2();
        } else if (cmd == FlutterCommonConfig.cmdId_transCloudFileToSpaceShark) {
            return new bg_2();
        } else if (cmd == FlutterCommonConfig.cmdId_createSpaceInviteShark) {
            return new i_2();
        } else if (cmd == FlutterCommonConfig.cmdId_getUserVIPProfile) {
            return new ed_2();

        } else if (cmd == FlutterCommonConfig.cmdId_downloadPrepare) {
            // r_2 here is the imported as.r_2, while ap.r_2 further down is the
            // modifyContactSpaceInfo response.
            return new r_2();
        } else if (cmd == FlutterCommonConfig.cmdId_queryShareContactLimit) {
            return new u_2();
        } else if (cmd == FlutterCommonConfig.cmdId_createContactShare) {
            return new c_2();
        } else if (cmd == FlutterCommonConfig.cmdId_createContactSpace) {
            // From here on, most response types are qualified ap classes, because as classes with
            // the same names (e_2, m_2, r_2, i_2, k_2, g_2, y_2) are imported. o_2 is the imported
            // ap.o_2.
            return new ap.e_2();
        } else if (cmd == FlutterCommonConfig.cmdId_getContactSpaceList) {
            return new o_2();
        } else if (cmd == FlutterCommonConfig.cmdId_getContactSpaceInfo) {
            return new ap.m_2();
        } else if (cmd == FlutterCommonConfig.cmdId_modifyContactSpaceInfo) {
            return new ap.r_2();
        } else if (cmd == FlutterCommonConfig.cmdId_deleteContactSpace) {
            return new ap.i_2();

        } else if (cmd == FlutterCommonConfig.cmdId_getSpaceContactList) {
            return new ap.k_2();
        } else if (cmd == FlutterCommonConfig.cmdId_deleteSpaceContact) {
            return new ap.g_2();
        } else if (cmd == FlutterCommonConfig.cmdId_submitSpaceContact) {
            return new ap.y_2();
        }

        // A null result means no response type is mapped for cmd.
        return null;
    }
}
