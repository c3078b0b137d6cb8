/*
 * Asks the server which of the given installed apps can be updated, and adds the results to a
 * caller's list. queryCheckUpdate runs two steps in order. First, encodeCheckUpdateRequest builds
 * the request body, wraps it in a UniPacket for function SoftwareCheckUpdate, Base64-encodes it
 * and sends it to the stored server URL. Then parseCheckUpdateResponse decodes the reply and turns
 * each returned record into a SoftwareItem. It returns 0 on success, including when nothing needs
 * updating, -2 when the server reports that code, and -1 for any other local or server failure.
 */
package com.tencent.qqpim.apps.obterel.protocol;

import com.qq.jce.wup.UniPacket;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;

import java.util.ArrayList;
import java.util.List;

import app.jce.AccountInfo;
import jce.CheckUpdateReq;
import jce.CheckUpdateResp;
import jce.SoftwareInfo;
import app.jce.SoftwareRecoverRecord;

/**
 * 检查软件升级协议
 *
 */
public class CheckUpdateProtocol extends AbsObteRelProtocolHandle {
    
    /**
     * 检查升级
     * @param listForQuery 装机软件列表
     * @param listForUpdate 可更新软件列表
     * @return 结果码
     */
    public static int queryCheckUpdate(List<SoftwareItem> listForQuery, List<SoftwareItem> listForUpdate) {
        byte[] reqData = encodeCheckUpdateRequest(listForQuery);
        // The parser also runs when the send step returned null, and maps that case to -1.
        return parseCheckUpdateResponse(reqData, listForUpdate);
    }
    
    private static int parseCheckUpdateResponse(byte[] reqData, List<SoftwareItem> listForUpdate) {
        // Null input covers both a build failure and a send that returned nothing, so both report
        // -1.
        if (reqData == null) {
            return -1;
        }
        byte[] resp = reqData;
        UniPacket rspData = PacketCodec.decode(resp);
        if (rspData == null) {
            return -1;
        }
        CheckUpdateResp rsponseBody = null;
        // A decode exception leaves rsponseBody null, so it ends in the -1 branch below rather
        // than propagating.
        try {
            rsponseBody = rspData.getByClass("resp", new CheckUpdateResp());
        } catch (Exception e) {
            // 解析失败按空响应处理
        }
        if (rsponseBody == null) {
            return -1;
        }
        // 返回
        if (rsponseBody.result == 0) {
            // 返回成功
            ArrayList<SoftwareRecoverRecord> changeListDto = rsponseBody.updateList;
            // An empty or missing update list still counts as success: the result is 0 and
            // listForUpdate is left unchanged.
            if (changeListDto == null || changeListDto.size() == 0) {
                // 无更新
                return 0;
            }
            if (listForUpdate == null) {
                listForUpdate = new ArrayList<SoftwareItem>();
            }
            // Null records are skipped. Each other record is converted by the base class's
            // toBackupItem and appended, so entries already in the list stay.
            for (SoftwareRecoverRecord softwareRecoverRecord2 : changeListDto) {
                if (softwareRecoverRecord2 != null) {
                    listForUpdate.add(toBackupItem(softwareRecoverRecord2));
                }
            }
            
            return 0;
        } else if (rsponseBody.result == -2) {
            return -2;
        } else {
            // 返回失败
            return -1;
        }
    }
    
    private static byte[] encodeCheckUpdateRequest(List<SoftwareItem> listForQuery) {
        byte[] binData = buildCheckUpdateRequest(listForQuery);
        if (binData == null) {
            return null;
        }
        // Sends to the server URL read from PreferenceStore and hands the returned bytes to the
        // parser unchanged.
        byte[] rspData = NetworkUtil.sendRequest(binData, PreferenceStore.getServerUrl());
        return rspData;
    }
    
    private static byte[] buildCheckUpdateRequest(List<SoftwareItem> listForQuery) {
        // 填充请求体字段
        CheckUpdateReq reqBody = buildCheckUpdateRequestBody(listForQuery);
        if (reqBody == null) {
            return null;
        }
        // 获取包体
        UniPacket packet = new UniPacket(true);
        packet.setEncodeName("UTF-8");
        // The request carries id 1, servant "backup" and function SoftwareCheckUpdate, with the
        // body under key "req"; the reply is read back from key "resp".
        packet.setRequestId(1);
        packet.setServantName("backup");
        packet.setFuncName("SoftwareCheckUpdate");
        packet.put("req", reqBody);
        byte[] bodyData = packet.encode();

        // The encoded packet bytes are Base64-encoded before sending.
        byte[] binData = Base64Util.encode(bodyData);
        return binData;
    }

    private static CheckUpdateReq buildCheckUpdateRequestBody(List<SoftwareItem> listForQuery)    {
        CheckUpdateReq body = new CheckUpdateReq();
        // 初始化请求包头
        AccountInfo aInfo = buildCommonHead(false);
        // A null header from buildCommonHead(false) aborts the whole request, and the caller sees
        // -1.
        if (aInfo == null)
            return null;
        body.accountInfo = aInfo;
        ArrayList<SoftwareInfo> allItemSend = new ArrayList<SoftwareInfo>();
        // listForQuery is iterated without a null check, so callers must pass a list, possibly
        // empty; null elements are dropped.
        for (SoftwareItem host : listForQuery) {
            if (host != null) {
                SoftwareInfo client = toProtoItem(host);
                allItemSend.add(client);
            }
        }
        body.softwareList = allItemSend;
        return body;
    }
}
