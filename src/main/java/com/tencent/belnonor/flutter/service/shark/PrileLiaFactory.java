/*
 * Maps a command id from FlutterCommonConfig to a new, empty JCE struct. getReq gives the struct
 * that a Flutter request buffer is decoded into, and getRes gives the struct the network layer
 * fills with the response. SharkService calls both with the same cmd, so any id added here must
 * appear in both chains with a matching pair, and an id missing from either chain yields null
 * there. Each call builds a new instance, so no struct is shared between requests.
 */
package com.tencent.belnonor.flutter.service.shark;

import BELNONOR.GetSpaceReq;
import BELNONOR.GetSpaceResp;

import app.cloud.model.SimpleIntRecord;
import app.cloud.model.DetailRecord;
import app.cloud.model.IntTextRecord2;
import app.cloud.model.ItemDetailRecord;
import app.cloud.model.ListHolderRecord;
import app.cloud.model.IntLongRecord;
import cloudmodel.KeyCodec;
import cloudmodel.TimeUtil;
import cloudmodel.ShareListResponse;
import cloudmodel.ShareListRequest;
import cloudmodel.NamedInfoResponse;
import cloudmodel.NamedInfoRequest;
import model.PacketEntry;
import model.RequestPacket;
import app.cloud.model.CreateFolderRequest;
import app.cloud.model.CreateFolderResponse;
import app.cloud.model.ShareRequest;
import app.cloud.model.ShareResponse;
import cloudmodel.SpaceInviteResponse;
import cloudmodel.SpaceInviteRequest;
import app.cloud.model.BatchRequest;
import app.cloud.model.ErrorCode;
import app.cloud.model.NamedBatch;
import app.cloud.model.StatusCode;
import app.cloud.model.PagedBatch;
import app.cloud.model.NestedReply;
import app.cloud.model.TimestampedRecord;
import app.cloud.model.FeedPage;

import com.qq.taf.jce.PrileLia;

public class PrileLiaFactory {
    /**
     * Ids are compared with == in order, reading the config values at call time. For example,
     * cmdId 7195 equals cmdId_createFolder and yields a new CreateFolderRequest, while 1234
     * matches nothing and falls through to null.
     */
    static PrileLia getReq(int cmdId) {
        if (cmdId == FlutterCommonConfig.cmdId_getFileListPage) {
            return new  TimestampedRecord();
        } else if (cmdId == FlutterCommonConfig.cmdId_createFolder) {
            return new CreateFolderRequest();
        } else if (cmdId == FlutterCommonConfig.cmdId_createShareFile) {
            return new ShareRequest();
        } else if (cmdId == FlutterCommonConfig.cmdId_delFolder) {
            return new NamedBatch();
        } else if (cmdId== FlutterCommonConfig.cmdId_modifyFolder){
            return new ListHolderRecord();
        }else if (cmdId == FlutterCommonConfig.cmdId_delFile) {
            return new BatchRequest();
        } else if(cmdId == FlutterCommonConfig.cmdId_queryShareListShark){
            return new ShareListRequest();
        }else if(cmdId==FlutterCommonConfig.cmdId_manageSpaceShark){
            return new ItemDetailRecord();
        }else if(cmdId==FlutterCommonConfig.cmdId_manageShareSpaceMemberShark){
            return new DetailRecord();
        }else if(cmdId==FlutterCommonConfig.cmdId_queryShareDetailShark){
            return new TimeUtil();
        }else if(cmdId==FlutterCommonConfig.cmdId_submitNamedInfoShark){
            return new NamedInfoRequest();
        }else if(cmdId==FlutterCommonConfig.cmdId_transCloudFileToSpaceShark){
            return new RequestPacket();
        } else if (cmdId == FlutterCommonConfig.cmdId_createSpaceInviteShark) {
            return new SpaceInviteRequest();
        } else if (cmdId == FlutterCommonConfig.cmdId_getUserVIPProfile) {
            return new GetSpaceReq();
        }else if (cmdId == FlutterCommonConfig.cmdId_downloadPrepare) {
            return new PagedBatch();
        }
        // No match: the caller gets null as its request struct.
        return null;
    }

    /**
     * Checks run in a slightly different order than in getReq, with delFile before modifyFolder,
     * which changes nothing because every configured id is distinct. For example, 7187 matches
     * cmdId_delFile and yields an ErrorCode, the partner of the BatchRequest that getReq returns.
     */
    static PrileLia getRes(int cmdId) {
        if (cmdId == FlutterCommonConfig.cmdId_getFileListPage) {
            return new FeedPage();
        } else if (cmdId == FlutterCommonConfig.cmdId_createFolder) {
            return new CreateFolderResponse();
        } else if (cmdId == FlutterCommonConfig.cmdId_createShareFile) {
            return new ShareResponse();
        }else if (cmdId == FlutterCommonConfig.cmdId_delFolder) {
            return new StatusCode();
        } else if (cmdId == FlutterCommonConfig.cmdId_delFile) {
            return new ErrorCode();
        }else if(cmdId==FlutterCommonConfig.cmdId_modifyFolder){
            return new IntLongRecord();
        } else if(cmdId == FlutterCommonConfig.cmdId_queryShareListShark){
            return new ShareListResponse();
        }else if(cmdId==FlutterCommonConfig.cmdId_manageSpaceShark){
            return new IntTextRecord2();
        }else if(cmdId==FlutterCommonConfig.cmdId_manageShareSpaceMemberShark){
            return new SimpleIntRecord();
        }else if(cmdId==FlutterCommonConfig.cmdId_queryShareDetailShark){
            return new KeyCodec();
        }else if(cmdId==FlutterCommonConfig.cmdId_submitNamedInfoShark){
            return new NamedInfoResponse();
        }else if(cmdId==FlutterCommonConfig.cmdId_transCloudFileToSpaceShark){
            return new PacketEntry();
        } else if (cmdId == FlutterCommonConfig.cmdId_createSpaceInviteShark) {
            return new SpaceInviteResponse();
        } else if (cmdId == FlutterCommonConfig.cmdId_getUserVIPProfile) {
            return new GetSpaceResp();
        }else if (cmdId == FlutterCommonConfig.cmdId_downloadPrepare) {
            return new NestedReply();
        }
        // No match: the caller gets null as its response struct.
        return null;
    }
}
