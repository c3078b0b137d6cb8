/*
 * Sends one app-deletion request to the backup server and reduces the outcome to an int: the
 * server's retCode when a reply is read, -1 otherwise. The request is a SoftDelReq in a UniPacket
 * under key "req", Base64-encoded and posted; the reply is decoded with PacketCodec and read under
 * key "resp".
 */
package com.tencent.belnonor.sdk.apps.backup2;

import com.qq.jce.wup.ObjectCreateException;
import com.qq.jce.wup.UniPacket;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.jce.RecoverAppEntry;
import jce.SoftDelReq;
import jce.SoftDelResp;

public class SoftDelOperator {

    /**
     * 请求软件删除
     * 
     * @param guid
     * @param reqList
     * @param token
     * @param channel
     * @return
     * @category 请求软件删除
     */
    public int requestSoftDel(String guid, ArrayList<RecoverAppEntry> reqList, String token,
            String channel) {
        // Returns -1 when no request bytes are built, when the HTTP status is anything but 200, or
        // when the reply cannot be read.
        int ret = -1;
        byte[] encodeReq = buildRequestBytes(guid, reqList, token, channel);
        if (encodeReq == null) {
            return ret;
        }
        // post reports the HTTP status through this holder; the body is parsed only for status
        // 200.
        AtomicInteger statusCode = new AtomicInteger();
        byte[] responseBuffer = NetworkUtil.post(encodeReq, PreferenceStore.getServerUrl(),
                statusCode);
        if (statusCode.intValue() == 200) {
            ret = parseResponse(responseBuffer);
        }
        return ret;
    }

    private byte[] buildRequestBytes(String guid, ArrayList<RecoverAppEntry> reqList,
            String token, String channel) {
        SoftDelReq reqZalmeRia = null;
        reqZalmeRia = buildRequest(guid, reqList, token, channel);

        if (reqZalmeRia == null) {
            return null;
        }
        UniPacket requestPackage = new UniPacket(true);
        ((com.qq.jce.wup.UniAttribute) requestPackage).setEncodeName("UTF-8");
        requestPackage.setRequestId(1);
        requestPackage.setServantName("backup");
        requestPackage.setFuncName("SoftwareDel");
        requestPackage.put("req", reqZalmeRia);
        byte[] requestBuffer = requestPackage.encode();
        return Base64Util.encode(requestBuffer);
    }

    private static final SoftDelReq buildRequest(String guid, ArrayList<RecoverAppEntry> reqList,
            String token, String channel) {
        SoftDelReq req = new SoftDelReq();
        req.guid = guid;
        // The caller's list is stored by reference, so changing it before encode changes what is
        // sent.
        req.appList = reqList;
        req.token = token;
        req.channel = channel;

        return req;
    }

    /**
     * 解析服务端返回的数据
     * 
     * @param data
     * @return
     * @category 解析服务端返回的数据
     */
    private int parseResponse(byte[] data) {
        SoftDelResp resp = null;

        if (data == null) {
            return -1;
        }
        UniPacket response = PacketCodec.decode(data);
        if (response == null) {
            return -1;
        }
        try {
            // Only ObjectCreateException is caught here; it is logged and leads to -1.
            resp = response.getByClass("resp", new SoftDelResp());
        } catch (ObjectCreateException e) {
            Logger.e("SoftDelOperator", "handleBackupResp(byte[] respData):"
                    + e.toString());
        }
        if (resp == null) {
            return -1;
        } else {
            return resp.retCode;
        }

    }
}
