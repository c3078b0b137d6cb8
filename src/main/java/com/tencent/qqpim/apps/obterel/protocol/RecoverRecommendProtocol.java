/*
 * Requests two lists from the server, apps to recover and apps suggested for install, and can
 * optionally report the phone's installed apps. queryRecoverRecommend builds a SoftwareRecoverReq
 * and wraps it in a UniPacket for function softwareRecover. It then Base64-encodes and sends the
 * packet, and reads a SoftwareRecoverResp from the reply. Unlike the zipped-blob handlers in this
 * package, the request and response objects travel directly inside the packet with no extra
 * compression. Recovery records become SoftwareItems in the first list, and suggestion records
 * become SoftwareItems marked as recommended in the second. Results are 0, -2 or -1.
 */
package com.tencent.qqpim.apps.obterel.protocol;

import android.text.TextUtils;

import com.qq.jce.wup.UniPacket;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.crypto.DeviceIdProvider;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import app.jce.AccountInfo;
import jce.SoftwareInfo;
import app.jce.SoftwareRecoverRecord;
import jce.SoftwareRecoverReq;
import jce.SoftwareRecoverResp;

/**
 *
 *建议连接拉取
 *
 */
public class RecoverRecommendProtocol extends AbsObteRelProtocolHandle {
    /**
     * 拉取建议安装列表
     * 
     * @param isContainSoftwares 是否需要上报手机装机软件列表
     * @param recoverList 从服务器返回的恢复列表
     * @param recommendList 从服务器返回的建议列表
     * @param installedSoftList 上报的手机已经安装的软件列表
     * @return 结果码
     */
    public static int queryRecoverRecommend(boolean isContainSoftwares, List<SoftwareItem> recoverList, List<SoftwareItem> recommendList,
            List<SoftwareItem> installedSoftList) {
        byte[] recoveRecommendReqData = encodeRecoverRequest(isContainSoftwares, installedSoftList);
        // The parser also runs when the send step returned null, and maps that case to -1.
        int ret = parseRecoverResponse(recoveRecommendReqData, recoverList, recommendList);
        return ret;
    }

    private static byte[] encodeRecoverRequest(boolean isContainSoftwares, List<SoftwareItem> installedSoftList) {
        byte[] binData = buildRecoverRequest(isContainSoftwares, installedSoftList);
        if (binData == null) {
            return null;
        }
        // Sends to the server URL read from PreferenceStore.
        byte[] recoveRecommendRspData = NetworkUtil.sendRequest(binData, PreferenceStore.getServerUrl());
        return recoveRecommendRspData;
    }

    private static int parseRecoverResponse(byte[] recoveRecommendRspData, List<SoftwareItem> recoverList, List<SoftwareItem> recommendList) {
        if (recoveRecommendRspData == null) {
            return -1;
        }
        byte[] resp = recoveRecommendRspData;
        UniPacket rspData = PacketCodec.decode(resp);
        if (rspData == null) {
            return -1;
        }
        SoftwareRecoverResp rsponseBody = null;
        try {
            // The response is read under key software_recover_resp; a decode exception is logged
            // and leaves rsponseBody null, giving -1.
            rsponseBody = rspData.getByClass("software_recover_resp", new SoftwareRecoverResp());
        } catch (Exception e) {
            Logger.e("ObteRelGetCloundRecoverAndRecommendProtocloHandle", "handleRecoverQueryResp():" + e.toString());
        }
        if (rsponseBody == null) {
            return -1;
        }
        // Only result 0 fills the lists. Either output list may be null, in which case the
        // matching records are ignored.
        if (rsponseBody.result == 0) {
            // 返回成功
            // recoverList
            ArrayList<SoftwareRecoverRecord> recoverListDto = rsponseBody.recoverList;
            SoftwareRecoverRecord recoverItem;
            if (recoverListDto != null && recoverList != null) {
                // Each recovery record is converted with toBackupItem and appended; this loop sets
                // no recommendation fields itself.
                for (SoftwareRecoverRecord softwareRecoverRecord2 : recoverListDto) {
                    recoverItem = softwareRecoverRecord2;
                    SoftwareItem child = toBackupItem(recoverItem);
                    recoverList.add(child);
                }
            }
            // recommendList
            ArrayList<SoftwareRecoverRecord> recommendListDto = rsponseBody.recommendList;
            if (recommendListDto != null && recommendList != null) {
                for (SoftwareRecoverRecord softwareRecoverRecord2 : recommendListDto) {
                    recoverItem = softwareRecoverRecord2;
                    SoftwareItem child2 = toBackupItem(recoverItem);
                    // Every suggestion item is marked recommended, whatever its type values are.
                    child2.setRecommended(true);
                    // Only recommendType 0 and 1 are copied; any other value leaves the item's
                    // recommend type as toBackupItem produced it.
                    switch (recoverItem.recommendType) {
                        case 0: // 否
                            child2.setRecommendType(0);
                            break;
                        case 1: // 是
                            child2.setRecommendType(1);
                            break;
                        default:
                            break;
                    }
                    // softType follows the same rule: 0 and 1 are copied, and other values are
                    // left as toBackupItem set them.
                    switch (recoverItem.softType) {
                        case 0: // 否
                            child2.setSoftType(0);
                            break;
                        case 1: // 是
                            child2.setSoftType(1);
                            break;
                        default:
                            break;
                    }
                    recommendList.add(child2);
                }
            }
            return 0;
        } else if (rsponseBody.result == -2) {
            // A server result of -2 is passed through; every other non-zero result becomes -1.
            int recoverRecommendErrCode = -2;
            return recoverRecommendErrCode;
        } else {
            // 返回失败
            int recoverRecommendErrCode = -1;
            return recoverRecommendErrCode;
        }
    }

    private static byte[] buildRecoverRequest(boolean isContainSoftwares, List<SoftwareItem> installedSoftList) {
        // 填充请求体字段
        SoftwareRecoverReq reqBody = buildRecoverRequestBody(isContainSoftwares, installedSoftList);
        if (reqBody == null) {
            return null;
        }
        // 获取包体
        UniPacket packet = new UniPacket(true);
        packet.setEncodeName("UTF-8");
        packet.setRequestId(1);
        packet.setServantName("backup");
        packet.setFuncName("softwareRecover");
        // The body goes under key software_recover_req rather than "req", in a packet with id 1,
        // servant "backup" and function softwareRecover.
        packet.put("software_recover_req", reqBody);
        byte[] bodyData = packet.encode();

        byte[] bindata = Base64Util.encode(bodyData);
        return bindata;
    }

    private static SoftwareRecoverReq buildRecoverRequestBody(boolean isContainSoftwares, List<SoftwareItem> installedSoftList) {
        SoftwareRecoverReq reqBody = new SoftwareRecoverReq();
        // 初始化请求包头
        AccountInfo aInfo = buildCommonHead(true);
        // A null header aborts the request, which the caller sees as -1.
        if (aInfo == null)
            return null;
        // Without the installed-app report, the guid is sent empty. With it, the base class's guid
        // is used, and null becomes empty.
        if (isContainSoftwares) {
            aInfo.guid = StringUtil.nullToEmpty(getGuid());
        } else {
            aInfo.guid = "";
        }
        // The channel comes from the stored "CHANNEL" preference, falling back to
        // DeviceIdProvider's default channel when empty; null becomes an empty string.
        String channelId = PreferenceStore.getInstance().getString("CHANNEL", "");
        if (TextUtils.isEmpty(channelId)) {
            channelId = new DeviceIdProvider().getDefaultChannel();
        }
        aInfo.channelId = StringUtil.nullToEmpty(channelId);
        reqBody.accountInfo = aInfo;
        // When isContainSoftwares is false, the request carries only the account header: no device
        // record, no install lists and no counts.
        if (isContainSoftwares) {
            // initialRecord
            reqBody.initialRecord = buildDeviceInfo();
            // userInstallList
            reqBody.userInstallList = new ArrayList<SoftwareInfo>();
            // systemInstallList
            reqBody.systemInstallList = new ArrayList<SoftwareInfo>();
            // Each non-null installed app goes to exactly one list, chosen by isSystemApp(). Null
            // entries are dropped, and a null or empty installedSoftList leaves both lists empty.
            if (installedSoftList != null && installedSoftList.size() != 0) {
                for (SoftwareItem softwareItem : installedSoftList) {
                    if (softwareItem != null) {
                        if (!softwareItem.isSystemApp()) {
                            // 用户安装
                            SoftwareInfo userItem = toProtoItem(softwareItem);
                            reqBody.userInstallList.add(userItem);
                        } else {
                            // 系统安装
                            SoftwareInfo systemItem = toProtoItem(softwareItem);
                            reqBody.systemInstallList.add(systemItem);
                        }
                    }
                }
            }
            // systemInstallList ,userInstallList
            reqBody.initialRecord.softCount = reqBody.systemInstallList.size() + reqBody.userInstallList.size();
            // Counts are taken after the loop so they match the lists sent. For example, 3 user
            // and 5 system apps give userSoftCount 3 and softCount 8, so softCount holds the
            // total count.
            reqBody.initialRecord.userSoftCount = reqBody.userInstallList.size();
        }
        // The device record and both counts are present only when the installed-app report was
        // requested.
        return reqBody;
    }
}
