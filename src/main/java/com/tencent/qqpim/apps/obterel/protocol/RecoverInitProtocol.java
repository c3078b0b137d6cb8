/*
 * Fetches the initial software-recovery list and a flag from the server after reporting the
 * phone's installed apps. queryRecoverInit first builds a SessionInfo with the account header, the
 * device record, the installed apps and their count. It serializes and zips that into a RawData,
 * wraps it in a UniPacket for function RecoverInit, Base64-encodes it and sends it. The reply is
 * read as a RawDataWithId whose zipped data decodes to a NodeList. Its flag goes through
 * convertFlag into the caller's AtomicInteger, and its items are appended to the caller's list.
 * Results are 0 on success, -2 when the server reports that code, and -1 for other failures.
 */
package com.tencent.qqpim.apps.obterel.protocol;

import android.text.TextUtils;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.crypto.DeviceIdProvider;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.codec.ZipUtil;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.jce.AccountInfo;
import app.jce.NodeList;
import app.jce.RawData;
import app.jce.RawDataWithId;
import app.jce.SessionInfo;
import jce.SoftwareInfo;

/**
 * 软件恢复初始化协议
 */
public class RecoverInitProtocol extends AbsObteRelProtocolHandle {
    /**
     * 获取软件恢复初始化信息
     * @param installedSoft 需要上报的手机已安装软件列表
     * @param recoverList 返回的恢复列表
     * @param flag 返回的标记
     * @return 结果码
     */
    public static int queryRecoverInit(List<SoftwareItem> installedSoft, List<BaseItemInfo> recoverList, AtomicInteger flag) {
        byte[] reqData = encodeRecoverInitRequest(installedSoft);
        // The caller's flag and list are written only when the reply has result 0 and non-empty
        // data; otherwise they keep their previous values.
        int ret = parseRecoverInitResponse(reqData, recoverList, flag);
        return ret;
    }
    
    private static byte[] encodeRecoverInitRequest(List<SoftwareItem> installedSoft) {
        byte[] binData = buildRecoverInitRequest(installedSoft);
        if (binData == null) {
            return null;
        }
        // Sends to the server URL read from PreferenceStore; a null reply reaches the parser and
        // becomes -1.
        byte[] rspData = NetworkUtil.sendRequest(binData, PreferenceStore.getServerUrl());
        return rspData;
    }
    
    private static int parseRecoverInitResponse(byte[] rspData, List<BaseItemInfo> recoverList, AtomicInteger flag) {
        if (rspData == null) {
            return -1;
        }
        UniPacket rsp = PacketCodec.decode(rspData);
        if (rsp == null) {
            return -1;
        }
        RawDataWithId blob = null;
        try {
            // An exception while reading "resp" is logged and leaves blob null, which gives -1.
            blob = rsp.getByClass("resp", new RawDataWithId());
        } catch (Exception e) {
            Logger.e("ObteRelGetObterelRecoverInitProtocloHandle", "handleRecoverQueryResp():" + e.toString());
        }
        // Null data gives -1 before the result is checked, so a -2 reply without data also reports
        // -1.
        if (blob == null || blob.data == null) {
            return -1;
        }

        switch (blob.result) {
        case 0: // 返回成功
            if (blob.data != null && blob.data.length > 0) {
                try {
                    byte[] rspBuf = blob.data;
                    // Decompresses the zipped data and reads it as a NodeList with UTF-8 strings,
                    // the same way the request body is written.
                    byte[] decompressRsp = ZipUtil.decompress(rspBuf);
                    JceInputStream streamReader = new JceInputStream(decompressRsp);
                    streamReader.setServerEncoding("UTF-8");
                    NodeList rspBody = new NodeList();
                    rspBody.readFrom(streamReader);
                    // The flag is set before the items are copied, so it is updated even when the
                    // item list is empty. A null flag throws here, and the catch below turns that
                    // into -1.
                    flag.set(convertFlag(rspBody.flag));
                    // A null recoverList is allowed and only skips the copy.
                    if (rspBody.items != null && rspBody.items.size() > 0 && recoverList != null) {
                        addItems(rspBody.items, recoverList);
                    }
                } catch (Throwable e) {
                    // If copying items fails after the flag was set, the flag keeps its new value
                    // while the method returns -1.
                    e.printStackTrace();
                    return -1;
                }
            }
            return 0;
        case -2:
            return -2;
        case -1:
            return -1;
        default:
            // Result codes other than 0, -1 and -2 are reported as 0 without reading the data.
            return 0;
        }
    }
    
    private static byte[] buildRecoverInitRequest(List<SoftwareItem> installedSoft) {
        // 填充请求体字段
        RawData reqBody = buildRecoverInitRequestBody(installedSoft);
        if (reqBody == null) {
            return null;
        }
        // 获取包体
        UniPacket packet = new UniPacket(true);
        packet.setEncodeName("UTF-8");
        // The packet uses request id 1, servant "backup" and body key "req"; the function name
        // RecoverInit selects this call.
        packet.setRequestId(1);
        packet.setServantName("backup");
        packet.setFuncName("RecoverInit");
        packet.put("req", reqBody);
        byte[] bodyData = packet.encode();

        byte[] binData = Base64Util.encode(bodyData);
        return binData;
    }
    
    private static RawData buildRecoverInitRequestBody(List<SoftwareItem> installedSoft) {
        RawData body = new RawData();
        // 初始化请求包头
        AccountInfo aInfo = buildCommonHead(true);
        // A null header aborts the request, which the caller sees as -1.
        if (aInfo == null)
            return null;
        // The header's guid is replaced by the base class's guid, with null sent as an empty
        // string.
        aInfo.guid = StringUtil.nullToEmpty(getGuid());
        // The channel comes from the stored "CHANNEL" preference, falling back to
        // DeviceIdProvider's default channel when empty; null becomes an empty string.
        String channelId = PreferenceStore.getInstance().getString("CHANNEL", "");
        if (TextUtils.isEmpty(channelId)) {
            channelId = new DeviceIdProvider().getDefaultChannel();
        }
        aInfo.channelId = StringUtil.nullToEmpty(channelId);
        SessionInfo reqBody = new SessionInfo();
        reqBody.accountInfo = aInfo;
        reqBody.initialRecord = buildDeviceInfo();
        reqBody.initialRecord.installItems = new ArrayList<SoftwareInfo>();
        // A null or empty installedSoft still sends a request with an empty list; null entries are
        // skipped.
        if (installedSoft != null && installedSoft.size() > 0) {
            for (SoftwareItem softwareItem : installedSoft) {
                if (softwareItem != null) {
                    SoftwareInfo tmp = toProtoItem(softwareItem);
                    reqBody.initialRecord.installItems.add(tmp);
                }
            }
        }
        // softCount is taken from the list actually built, so skipped null entries are not
        // counted. For example, 5 input items with one null give softCount 4.
        reqBody.initialRecord.softCount = reqBody.initialRecord.installItems.size();
        byte[] rawData;
        try {
            // Serializes the SessionInfo with UTF-8 strings and zips it into the RawData's data
            // field; a null at either step aborts the request.
            JceOutputStream ss = new JceOutputStream();
            ss.setServerEncoding("UTF-8");
            reqBody.writeTo(ss);
            rawData = ss.toByteArray();
            if (rawData != null) {
                rawData = ZipUtil.compress(rawData);
                if (rawData != null) {
                    body.data = rawData;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (Throwable e) {
            // Any Throwable here aborts the request by returning null.
            e.printStackTrace();
            return null;
        }
        return body;
    }
}
