/*
 * Lists shark command ids as public static int fields, each annotated with the request and
 * response classes exchanged for that id. Nothing here is called directly. JceBinderUtil.initMap
 * scans these declared fields reflectively, takes each annotated field's current value as a map
 * key and records the two classes under it. Adding a command therefore only needs a new annotated
 * field in this class.
 */
package com.tencent.flutter_core.service.shark.jce;

import BELNONOR.GetUserVIPProfileReq;
import BELNONOR.GetUserVIPProfileResp;

import BELNONORCont.CreateShareWithSharkReq;
import BELNONORCont.CreateShareWithSharkResp;
import BELNONORCont.CreateSpaceWithSharkReq;
import BELNONORCont.CreateSpaceWithSharkResp;
import BELNONORCont.DeleteContWithSharkReq;
import BELNONORCont.DeleteContWithSharkResp;
import BELNONORCont.DeleteSpaceWithSharkReq;
import BELNONORCont.DeleteSpaceWithSharkResp;
import BELNONORCont.GetSpaceContListWithSharkReq;
import BELNONORCont.GetSpaceContListWithSharkResp;
import BELNONORCont.GetSpaceInfoWithSharkReq;
import BELNONORCont.GetSpaceInfoWithSharkResp;
import BELNONORCont.GetSpaceListWithSharkReq;
import BELNONORCont.GetSpaceListWithSharkResp;
import BELNONORCont.ModifySpaceInfoWithSharkReq;
import BELNONORCont.ModifySpaceInfoWithSharkResp;
import BELNONORCont.QueryShareItemNumWithSharkReq;
import BELNONORCont.QueryShareItemNumWithSharkResp;
import BELNONORCont.SubmitContWithSharkReq;
import BELNONORCont.SubmitContWithSharkResp;

import BelnoNorFile.CreateFolderReq;
import BelnoNorFile.CreateFolderResp;
import BelnoNorFile.CreateShareFileReq;
import BelnoNorFile.CreateShareFileResp;
import BelnoNorFile.CreateSpaceInviteResp;
import BelnoNorFile.CreateSpaceInviteSharkReq;
import BelnoNorFile.DelFileReq;
import BelnoNorFile.DelFileResp;
import BelnoNorFile.DelFolderReq;
import BelnoNorFile.DelFolderResp;
import BelnoNorFile.FileDownloadPrepareReq;
import BelnoNorFile.FileDownloadPrepareResp;
import BelnoNorFile.GetFileListPageReq;
import BelnoNorFile.GetFileListPageResp;
import BelnoNorFile.ManageShareSpaceMemberResp;
import BelnoNorFile.ManageShareSpaceMemberSharkReq;
import BelnoNorFile.ManageSpaceResp;
import BelnoNorFile.ManageSpaceSharkReq;
import BelnoNorFile.ModifyFolderReq;
import BelnoNorFile.ModifyFolderResp;
import BelnoNorFile.QueryShareDetailResp;
import BelnoNorFile.QueryShareDetailSharkReq;
import BelnoNorFile.QueryShareListResp;
import BelnoNorFile.QueryShareListSharkReq;
import BelnoNorFile.SubmitNamedInfoResp;
import BelnoNorFile.SubmitNamedInfoSharkReq;
import BelnoNorFile.TransCloudFileToSpaceResp;
import BelnoNorFile.TransCloudFileToSpaceSharkReq;

public class JceBinderDef {
    /**
     * The fields are not final, so initMap keys the maps by whatever value each field holds when
     * it first runs. Reassigning a field after the maps are built does not change them.
     */
    @JceBinder(reqClass = GetUserVIPProfileReq.class, respClass = GetUserVIPProfileResp.class)
    public static int cmdId_getUserVIPProfile = 7165;
    /**
     * Declaration order does not matter, because ids are only map keys. Listing 7195 after 7165
     * and 7186 far below both has no effect on lookup.
     */
    @JceBinder(reqClass = CreateFolderReq.class, respClass = CreateFolderResp.class)
    public static int cmdId_createFolder = 7195;
    @JceBinder(reqClass = DelFolderReq.class, respClass = DelFolderResp.class)
    public static int cmdId_delFolder = 7196;
    @JceBinder(reqClass = ModifyFolderReq.class, respClass = ModifyFolderResp.class)
    public static int cmdId_modifyFolder = 7197;
    @JceBinder(reqClass = DelFileReq.class, respClass = DelFileResp.class)
    public static int cmdId_delFile = 7187;
    @JceBinder(reqClass = FileDownloadPrepareReq.class, respClass = FileDownloadPrepareResp.class)
    public static int cmdId_downloadPrepare = 7208;
    @JceBinder(reqClass = CreateShareFileReq.class, respClass = CreateShareFileResp.class)
    public static int cmdId_createShareFile = 7216;
    /**
     * Request and response class names need not match. Here the request type carries the Shark
     * suffix while the response does not, and lookup uses only the classes named in the
     * annotation.
     */
    @JceBinder(reqClass = ManageSpaceSharkReq.class, respClass = ManageSpaceResp.class)
    public static int cmdId_manageSpaceShark = 7217;
    @JceBinder(reqClass = ManageShareSpaceMemberSharkReq.class, respClass = ManageShareSpaceMemberResp.class)
    public static int cmdId_manageShareSpaceMemberShark = 7218;
    @JceBinder(reqClass = QueryShareListSharkReq.class, respClass = QueryShareListResp.class)
    public static int cmdId_queryShareListShark = 7219;
    @JceBinder(reqClass = QueryShareDetailSharkReq.class, respClass = QueryShareDetailResp.class)
    public static int cmdId_queryShareDetailShark = 7220;
    @JceBinder(reqClass = SubmitNamedInfoSharkReq.class, respClass = SubmitNamedInfoResp.class)
    public static int cmdId_submitNamedInfoShark = 7221;
    /**
     * 保存到企业云空间shark
     */
    @JceBinder(reqClass = TransCloudFileToSpaceSharkReq.class, respClass = TransCloudFileToSpaceResp.class)
    public static int cmdId_transCloudFileToSpaceShark = 7222;
    /**
     * 保存到企业云空间shark V2
     */
    @JceBinder(reqClass = TransCloudFileToSpaceSharkReq.class, respClass = TransCloudFileToSpaceResp.class)
    public static int cmdId_transCloudFileToSpaceSharkV2 = 7232;
    /**
     * The two transfer commands above, 7222 and 7232, bind the same request and response classes.
     * Each id gets its own map entries, so either id yields fresh instances of the same types.
     */
    @JceBinder(reqClass = GetFileListPageReq.class, respClass = GetFileListPageResp.class)
    public static int cmdId_getFileListPage = 7186;
    @JceBinder(reqClass = CreateSpaceInviteSharkReq.class, respClass = CreateSpaceInviteResp.class)
    public static int cmdId_createSpaceInviteShark = 7325;
    /**
     * Each value must be unique across the class. If two annotated fields held the same id,
     * whichever one reflection returned later would silently replace the other's classes, and
     * getDeclaredFields promises no particular order.
     */
    @JceBinder(reqClass = CreateShareWithSharkReq.class, respClass = CreateShareWithSharkResp.class)
    public static int cmdId_createContactShare = 7742; //创建同事圈分享(shark)
    @JceBinder(reqClass = QueryShareItemNumWithSharkReq.class, respClass = QueryShareItemNumWithSharkResp.class)
    public static int cmdId_queryShareContactLimit = 7743; //查询同事圈分享个数
    @JceBinder(reqClass = CreateSpaceWithSharkReq.class, respClass = CreateSpaceWithSharkResp.class)
    public static int cmdId_createContactSpace = 7752; //创建新同事圈空间(shark)
    @JceBinder(reqClass = GetSpaceListWithSharkReq.class, respClass = GetSpaceListWithSharkResp.class)
    public static int cmdId_getContactSpaceList = 7753; //获取同事圈空间列表(shark)
    @JceBinder(reqClass = GetSpaceInfoWithSharkReq.class, respClass = GetSpaceInfoWithSharkResp.class)
    public static int cmdId_getContactSpaceInfo = 7754; //获取同事圈空间基本信息(shark)
    @JceBinder(reqClass = ModifySpaceInfoWithSharkReq.class, respClass = ModifySpaceInfoWithSharkResp.class)
    public static int cmdId_modifyContactSpaceInfo = 7755; //修改同事圈空间基本信息(shark)
    @JceBinder(reqClass = DeleteSpaceWithSharkReq.class, respClass = DeleteSpaceWithSharkResp.class)
    public static int cmdId_deleteContactSpace = 7756; //删除同事圈空间(shark)
    @JceBinder(reqClass = SubmitContWithSharkReq.class, respClass = SubmitContWithSharkResp.class)
    public static int cmdId_submitSpaceContact = 7757; //上传同事圈空间内容(shark)
    @JceBinder(reqClass = GetSpaceContListWithSharkReq.class, respClass = GetSpaceContListWithSharkResp.class)
    public static int cmdId_getSpaceContactList = 7759; //获取同事圈空间内容索引列表(shark)
    /**
     * The trailing comments only describe the feature; the binding itself is the annotation. An id
     * without one makes getReq and getResp log and return null.
     */
    @JceBinder(reqClass = DeleteContWithSharkReq.class, respClass = DeleteContWithSharkResp.class)
    public static int cmdId_deleteSpaceContact = 7760; //删除同事圈空间内容(shark)
}
