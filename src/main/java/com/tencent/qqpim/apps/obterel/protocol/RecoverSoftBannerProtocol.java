/*
 * Fetches two lists for a software-recovery banner, a default list and a recoverable list, plus a
 * flag, after reporting the phone's installed apps. The request is a SessionInfo with the account
 * header, the device record and the installed apps. It is serialized, zipped and placed in a
 * BinaryBlob, then packed, Base64-encoded and sent to the stored server URL. The reply is an
 * IndexedBlob whose zipped data decodes to a ListPair. Its flag goes through convertFlag into the
 * caller's AtomicInteger, and each of its two lists is appended to the matching caller list.
 * Results are 0, -2 or -1.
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
import app.jce.BinaryBlob;
import app.jce.IndexedBlob;
import app.jce.ListPair;
import app.jce.SessionInfo;
import jce.SoftwareInfo;

/**
 * 软件恢复banner协议
 */
public class RecoverSoftBannerProtocol extends AbsObteRelProtocolHandle {
    /**
     * 获取软件恢复banner列表
     * @param installedSoft 需要上报的手机已安装软件列表
     * @param defualtRecover 返回的默认恢复列表
     * @param canRecover 返回的可恢复列表
     * @param recoverable 返回的标记
     * @return 结果码
     */
    public static int queryRecoverSoftBanner(List<SoftwareItem> installedSoft, List<BaseItemInfo> defualtRecover, 
            List<BaseItemInfo> canRecover, AtomicInteger recoverable) {
        byte[] reqData = encodeRecoverSoftBannerRequest(installedSoft);
        // The flag and both lists are written only when the reply has result 0 and non-empty data.
        int ret = parseRecoverSoftBannerResponse(reqData, defualtRecover, canRecover, recoverable);
        return ret;
    }
    
    private static byte[] encodeRecoverSoftBannerRequest(List<SoftwareItem> installedSoft) {
        byte[] binData = buildRecoverSoftBannerRequest(installedSoft);
        if (binData == null) {
            return null;
        }
        // Sends to the server URL read from PreferenceStore; a null reply reaches the parser and
        // becomes -1.
        byte[] rspData = NetworkUtil.sendRequest(binData, PreferenceStore.getServerUrl());
        return rspData;
    }
    
    private static int parseRecoverSoftBannerResponse(byte[] rspData, List<BaseItemInfo> defualtRecover, 
            List<BaseItemInfo> canRecover, AtomicInteger recoverable) {
        if (rspData == null) {
            return -1;
        }
        UniPacket rsp = PacketCodec.decode(rspData);
        if (rsp == null) {
            return -1;
        }
        IndexedBlob blob = null;
        try {
            // An exception while reading "resp" is logged and leaves blob null, which gives -1.
            blob = rsp.getByClass("resp", new IndexedBlob());
        } catch (Exception e) {
            Logger.e("ObteRelGetRcoverSoftBannerProtocloHandle", "handleRecoverQueryResp():" + e.toString());
        }
        if (blob == null) {
            return -1;
        }

        // Missing data gives -1 before the result is checked, so a -2 reply without data also
        // reports -1.
        if (blob == null || blob.data == null) {
            return -1;
        }
        switch (blob.result) {
        case 0: // 返回成功
            if (blob.data != null && blob.data.length > 0) {
                try {
                    byte[] rspBuf = blob.data;
                    // Decompresses the zipped data and reads it as a ListPair with UTF-8 strings.
                    byte[] decompressRsp = ZipUtil.decompress(rspBuf);
                    JceInputStream streamReader = new JceInputStream(decompressRsp);
                    streamReader.setServerEncoding("UTF-8");
                    ListPair rspBody = new ListPair();
                    rspBody.readFrom(streamReader);
                    // The flag is set first, even when both lists are empty. A null recoverable
                    // throws here, and the catch below turns that into -1.
                    recoverable.set(convertFlag(rspBody.flag));
                    // The two lists are copied independently: an empty server list or a null
                    // destination skips only that list.
                    if (rspBody.defaultRecoverList != null && rspBody.defaultRecoverList.size() > 0 && defualtRecover != null) {
                        addItems(rspBody.defaultRecoverList, defualtRecover);
                    }
                    if (rspBody.canRecoverList != null && rspBody.canRecoverList.size() > 0 && canRecover != null) {
                        addItems(rspBody.canRecoverList, canRecover);
                    }
                } catch (Throwable e) {
                    // On failure the method returns -1, but a flag or first list already copied
                    // keeps its changes.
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
    
    /**
     * The packet uses function "RecoverObterel" and places the body under the key "req".
     */
    private static byte[] buildRecoverSoftBannerRequest(List<SoftwareItem> installedSoft) {
        // 填充请求体字段
        BinaryBlob reqBody = buildRecoverSoftBannerRequestBody(installedSoft);
        if (reqBody == null) {
            return null;
        }
        // 获取包体
        UniPacket packet = new UniPacket(true);
        packet.setEncodeName("UTF-8");
        // The packet uses request id 1 and servant "backup", like the other handlers in this
        // package.
        packet.setRequestId(1);
        packet.setServantName("backup");
        packet.setFuncName("RecoverObterel");
        packet.put("req", reqBody);
        byte[] bodyData = packet.encode();

        byte[] binData = Base64Util.encode(bodyData);
        return binData;
    }
    
    private static BinaryBlob buildRecoverSoftBannerRequestBody(List<SoftwareItem> installedSoft) {
        SessionInfo reqBody = new SessionInfo();
        // 初始化请求包头
        AccountInfo aInfo = buildCommonHead(true);
        // A null header aborts the request, which the caller sees as -1.
        if (aInfo == null) {
            return null;
        }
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
        reqBody.accountInfo = aInfo;
        // initialRecord
        reqBody.initialRecord = buildDeviceInfo();
        // installItem
        reqBody.initialRecord.installItems = new ArrayList<SoftwareInfo>();
        // A null or empty installedSoft still sends a request with an empty list, and null entries
        // are skipped. Unlike the init request, no softCount is set on the device record.
        if (installedSoft == null || installedSoft.size() == 0) {
            
        } else {
            for (SoftwareItem softwareItem : installedSoft) {
                if (softwareItem != null) {
                    SoftwareInfo tmp = toProtoItem(softwareItem);
                    reqBody.initialRecord.installItems.add(tmp);
                }
            }
        }
        BinaryBlob body = new BinaryBlob();
        byte[] rawData;
        try {
            // Serializes the SessionInfo with UTF-8 strings and zips it into the BinaryBlob's data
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
            // Any Throwable here aborts the request by returning null, which becomes -1 for the
            // caller.
            e.printStackTrace();
            return null;
        }
        return body;       
    }
}
