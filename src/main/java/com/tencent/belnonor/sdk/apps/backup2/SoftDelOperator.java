package com.tencent.belnonor.sdk.apps.backup2;

import com.b.a.a.b_2;
import com.b.a.a.e_2;
import com.tencent.belnonor.sdk.config.PreferenceStore;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.packet.PacketUtil;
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
        int ret = -1;
        byte[] encodeReq = buildRequestBytes(guid, reqList, token, channel);
        if (encodeReq == null) {
            return ret;
        }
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
        e_2 requestPackage = new e_2(true);
        ((com.b.a.a.c_2) requestPackage).a("UTF-8");
        requestPackage.a(1);
        requestPackage.c("backup");
        requestPackage.d("SoftwareDel");
        requestPackage.a("req", reqZalmeRia);
        byte[] requestBuffer = requestPackage.a();
        return Base64Util.encode(requestBuffer);
    }

    private static final SoftDelReq buildRequest(String guid, ArrayList<RecoverAppEntry> reqList,
            String token, String channel) {
        SoftDelReq req = new SoftDelReq();
        req.guid = guid;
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
        e_2 response = PacketUtil.decode(data);
        if (response == null) {
            return -1;
        }
        try {
            resp = response.b("resp", new SoftDelResp());
        } catch (b_2 e) {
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
