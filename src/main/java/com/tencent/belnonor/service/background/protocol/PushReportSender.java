/*
 * Sends one push-related log report to the sync server. report2 turns a PushRequest into an
 * encrypted packet through buildRequestData and posts it to the configured sync URL. It returns
 * true only when the HTTP status is 200; a build failure or any other status gives false, and each
 * outcome is logged.
 */
package com.tencent.belnonor.service.background.protocol;

import BELNONOR.LogReportInfo;
import BELNONOR.LogReportReq;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import app.device.ConfigFacade;
import com.qq.jce.wup.UniPacket;

import java.util.concurrent.atomic.AtomicInteger;

public class PushReportSender {

    public boolean report2(PushRequest mPushRequest) {
        FileLog.logInfo("PushProtocolProcess", "report()");

        byte[] requestData = null;
        try {
            // Any exception while building, for example a null platform reaching toInit, is logged
            // and leaves requestData null, which the next check turns into false.
            requestData = buildRequestData(mPushRequest);
        } catch (Exception e) {
            FileLog.logInfo("PushProtocolProcess", "report constructRequestData exception e=" + e.toString());
        }

        if (requestData == null) {
            FileLog.logInfo("PushProtocolProcess", "report requestData = null");
            return false;
        }

        // The HTTP status is read from this holder after the call, and the call's own return value
        // is not used.
        AtomicInteger retHttp = new AtomicInteger();
        NetworkUtil.sendDataWithStatus(requestData, ConfigFacade.getJsyncUrl()
                , retHttp);

        if (retHttp.get() != 200) {
            FileLog.logInfo("PushProtocolProcess", "getPush sendHttpData retHttp not 200");
            return false;
        }
        FileLog.logInfo("PushProtocolProcess", "retHttp = " + retHttp);
        return true;
    }

    /**
     * 构造加密后的上报请求数据
     */
    private byte[] buildRequestData(PushRequest pushRequest) {
        LogReportReq pq = new LogReportReq();
        LogReportInfo body = new LogReportInfo();
        body.account = pushRequest.account;
        body.qq = pushRequest.qq;
        body.versionCode = pushRequest.versionCode;
        body.channelId = pushRequest.channelId;
        body.serverId = pushRequest.serverId;
        body.actType = pushRequest.actType;

        body.deviceId = pushRequest.deviceId;
        body.alternateDeviceId = pushRequest.alternateDeviceId;
        body.accountType = pushRequest.accountType;
        body.syncedText = pushRequest.syncedText;
        body.deviceModel = pushRequest.deviceModel;
        body.extraInfo = pushRequest.extraInfo;
        body.platform = pushRequest.platform.toInit();
        body.statusCode = pushRequest.statusCode;
        body.reportType = pushRequest.reportType;

        pq.info = body;
        // The request is wrapped as the req entry of a UniPacket addressed to servant syncpush and
        // function LogReport and encoded as UTF-8, then the encoded bytes are encrypted with the
        // default key before sending.
        UniPacket sAjceHttpRequest = new UniPacket(true);
        sAjceHttpRequest.setEncodeName("UTF-8");

        sAjceHttpRequest.setRequestId(1);
        sAjceHttpRequest.setServantName("syncpush");
        sAjceHttpRequest.setFuncName("LogReport");
        sAjceHttpRequest.put("req", pq);
        final byte[] sendData = sAjceHttpRequest.encode();
        return EncryptTool.encryptBytesWithDefaultKey(sendData);
    }
}
