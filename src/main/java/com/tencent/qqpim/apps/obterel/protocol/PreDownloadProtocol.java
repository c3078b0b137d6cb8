/*
 * Fetches a list of preset download items from the server, reporting the phone's installed apps
 * along the way. The request is a SessionInfo holding the account header, the device record and
 * the installed apps. It is JCE-serialized, zipped and placed in a Blob, then wrapped in a
 * UniPacket for function GetPreDownLoad, Base64-encoded and sent to the stored server URL. The
 * reply's BlobChunk carries a result code and zipped data that decodes to an EntryList, whose
 * items are appended to the caller's list through the base class's addItems. The method returns 0,
 * -1 or -2 depending on the reply.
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

import app.jce.AccountInfo;
import app.jce.Blob;
import app.jce.BlobChunk;
import app.jce.EntryList;
import app.jce.SessionInfo;
import jce.SoftwareInfo;

/**
 * 预置内容下载协议
 */
public class PreDownloadProtocol extends AbsObteRelProtocolHandle {
    /**
     * 获取预置内容
     * @param installedSoft 需要上报的手机已安装软件列表
     * @param addItems 获取到的预置软件列表
     * @return 结果码
     */
    public static int queryPreDownload(List<SoftwareItem> installedSoft, List<BaseItemInfo> addItems) {
        byte[] reqData = encodePreDownloadRequest(installedSoft);
        // The parser also runs when the send step returned null, and maps that case to -1.
        int ret = parsePreDownloadResponse(reqData, addItems);
        return ret;
    }
    
    private static byte[] encodePreDownloadRequest(List<SoftwareItem> installedSoft) {
        byte[] binData = buildPreDownloadRequest(installedSoft);
        if (binData == null) {
            return null;
        }
        // Sends to the server URL read from PreferenceStore; a null reply reaches the parser as
        // is.
        byte[] rspData = NetworkUtil.sendRequest(binData, PreferenceStore.getServerUrl());
        return rspData;
    }
    
    private static int parsePreDownloadResponse(byte[] rspData, List<BaseItemInfo> addItems) {
        if (rspData == null) {
            return -1;
        }
        UniPacket rsp = PacketCodec.decode(rspData);
        if (rsp == null) {
            return -1;
        }
        BlobChunk blob = null;
        try {
            // An exception while reading "resp" is logged and leaves blob null, which gives -1.
            blob = rsp.getByClass("resp", new BlobChunk());
        } catch (Exception e) {
            Logger.e("ObteRelGetPreDownloadProtocloHandle", "handleRecoverQueryResp():" + e.toString());
        }
        if (blob == null) {
            return -1;
        }

        // Missing data yields -1 before the result code is checked, so even a -2 reply without
        // data reports -1.
        if (blob == null || blob.data == null) {
            return -1;
        }
        switch (blob.result) {
        case 0: // 返回成功
            // With result 0 but empty data, nothing is parsed and 0 is returned with addItems
            // untouched.
            if (blob.data != null && blob.data.length > 0) {
                try {
                    byte[] rspBuf = blob.data;
                    // The data is zipped JCE: it is decompressed, then read as an EntryList with
                    // UTF-8 strings, the same way the request body is written.
                    byte[] decompressRsp = ZipUtil.decompress(rspBuf);
                    JceInputStream streamReader = new JceInputStream(decompressRsp);
                    streamReader.setServerEncoding("UTF-8");
                    EntryList rspBody = new EntryList();
                    rspBody.readFrom(streamReader);
                    // Items are copied only when the list is non-empty and a destination was
                    // given; a null addItems is allowed and just skips the copy.
                    if (rspBody.items != null && rspBody.items.size() > 0 && addItems != null) {
                        addItems(rspBody.items, addItems);
                    }
                } catch (Throwable e) {
                    // Any failure while decompressing or decoding, errors included, becomes -1.
                    e.printStackTrace();
                    return -1;
                }
            }
            return 0;
        case -2:
            return -2;
        case -1:
            return -1;
        // Result codes other than 0, -1 and -2 are reported as 0 without reading the data.
        default:
            return 0;
        }
    }
    
    private static byte[] buildPreDownloadRequest(List<SoftwareItem> installedSoft) {
        // 填充请求体字段
        Blob reqBody = buildPreDownloadRequestBody(installedSoft);
        if (reqBody == null) {
            return null;
        }
        // 获取包体
        UniPacket packet = new UniPacket(true);
        packet.setEncodeName("UTF-8");
        // The packet uses request id 1, servant "backup" and body key "req", the same as the other
        // handlers here; only the function name GetPreDownLoad differs.
        packet.setRequestId(1);
        packet.setServantName("backup");
        packet.setFuncName("GetPreDownLoad");
        packet.put("req", reqBody);
        byte[] bodyData = packet.encode();

        byte[] binData = Base64Util.encode(bodyData);
        return binData;
    }
    
    private static Blob buildPreDownloadRequestBody(List<SoftwareItem> installedSoft) {
        SessionInfo reqBody = new SessionInfo();
        // 初始化请求包头
        AccountInfo aInfo = buildCommonHead(true);
        if (aInfo == null) {
            return null;
        }
        // The header's guid is replaced by the base class's guid, and null is sent as an empty
        // string.
        aInfo.guid = StringUtil.nullToEmpty(getGuid());
        // The channel comes from the stored "CHANNEL" preference. When that is empty,
        // DeviceIdProvider's default channel is used, and null becomes an empty string.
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
        // A null or empty installedSoft still sends a request, with an empty installItems list;
        // null entries are skipped.
        if (installedSoft == null || installedSoft.size() == 0) {
            
        } else {
            for (SoftwareItem softwareItem : installedSoft) {
                if (softwareItem != null) {
                    SoftwareInfo tmp = toProtoItem(softwareItem);
                    reqBody.initialRecord.installItems.add(tmp);
                }
            }
        }
        Blob body = new Blob();
        byte[] rawData;
        try {
            // Serializes the SessionInfo with UTF-8 strings, then zips it; the zipped bytes become
            // the Blob's data field.
            JceOutputStream ss = new JceOutputStream();
            ss.setServerEncoding("UTF-8");
            reqBody.writeTo(ss);
            rawData = ss.toByteArray();
            // A null from serialization or compression aborts the request, which the caller sees
            // as -1.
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
            // Any Throwable here, not only exceptions, aborts the request by returning null.
            e.printStackTrace();
            return null;
        }
        return body;       
    }
}
