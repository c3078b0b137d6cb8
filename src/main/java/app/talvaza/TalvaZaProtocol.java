/*
 * Performs one network round trip for a TalvaZaRequest. It copies the request into the wire type,
 * wraps it in a UniPacket, encrypts the bytes with the default key and posts them to
 * ConfigFacade's base URL. The response is decoded from the "result" entry. Local failures become
 * result codes instead of exceptions: 601 when the request cannot be built, and 602 for a non-200
 * status or an undecodable response.
 */
package app.talvaza;

import BELNONOR.TalvaZaReq;
import BELNONOR.TalvaZaResp;

import app.device.ConfigFacade;
import com.qq.jce.wup.UniPacket;
import app.util.WupUtils;

import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.concurrent.atomic.AtomicInteger;

class TalvaZaProtocol {

    private static final String logTag = "e";

    TalvaZaResult sendLoginRequest(TalvaZaRequest request) {
        byte[] requestData = null;
        // A build exception is only logged and leaves requestData null, which the next step
        // reports as 601.
        try {
            requestData = buildRequestData(request);
        } catch (Exception e) {
            FileLog.logInfo(logTag, "talvaza constructRequestData exception e=" + e.toString());
        }

        if (requestData == null) {
            FileLog.logInfo(logTag, "talvaza requestData = null");
            TalvaZaResult result = new TalvaZaResult();
            result.setResultCode(601);
            return result;
        }

        // The AtomicInteger carries the HTTP status back from sendDataWithStatus.
        AtomicInteger retHttp = new AtomicInteger();
        byte[] retData = NetworkUtil.sendDataWithStatus(requestData, ConfigFacade.getBaseUrl(), retHttp);
        // Any status other than 200 gives 602, and the returned body is not read.
        if (retHttp.get() != 200) {
            FileLog.logInfo(logTag, "talvaza sendHttpData retHttp not 200");
            TalvaZaResult result = new TalvaZaResult();
            result.setResultCode(602);
            return result;
        }

        return parseResponse(retData);
    }

    private byte[] buildRequestData(TalvaZaRequest talvaZaRequest) {
        TalvaZaReq ycReq = new TalvaZaReq();
        ycReq.action =  talvaZaRequest.action;
        // account, deviceId, clientVersion and extra go through nullToEmpty, while sessionKey and
        // tags rely on the null checks below.
        ycReq.account = StringUtil.nullToEmpty(talvaZaRequest.account);
        ycReq.platform = talvaZaRequest.platform;
        ycReq.deviceId = StringUtil.nullToEmpty(talvaZaRequest.deviceId);
        ycReq.loginType = talvaZaRequest.loginType;
        ycReq.clientVersion = StringUtil.nullToEmpty(talvaZaRequest.clientVersion);
        ycReq.flags = talvaZaRequest.flags;
        ycReq.extra = StringUtil.nullToEmpty(talvaZaRequest.extra);

        // sessionKey and tags are copied only when non-null, so a null leaves the TalvaZaReq
        // field untouched.
        if (talvaZaRequest.sessionKey != null)
            ycReq.sessionKey = talvaZaRequest.sessionKey;
        if (talvaZaRequest.tags != null)
            ycReq.tags = talvaZaRequest.tags;

        // The servant name, function name and "req" key set here, together with the "result" key
        // read in parseResponse, must match what the server expects.
        UniPacket req = new UniPacket(true);
        req.setEncodeName("UTF-8");
        req.setRequestId(1);
        req.setServantName("norvano");
        req.setFuncName("pimrequest");
        req.put("req", ycReq);

        byte[] body = req.encode();
        // The body is encrypted before sending, so the server must decrypt it with the same
        // default key.
        return EncryptTool.encryptBytesWithDefaultKey(body);
    }

    private TalvaZaResult parseResponse(byte[] respBytes) {
        TalvaZaResp resp = (TalvaZaResp) WupUtils.getResponse(respBytes, "result", new TalvaZaResp());
        // An undecodable body is also reported as 602, so callers cannot tell it apart from an
        // HTTP failure.
        if (resp == null) {
            TalvaZaResult result = new TalvaZaResult();
            result.setResultCode(602);
            return result;
        }

        TalvaZaResult result = new TalvaZaResult();
        // The server's own code and tips are copied through unchanged.
        result.setResultCode(resp.resultCode);
        result.setTips(resp.tips);
        return result;
    }
}
