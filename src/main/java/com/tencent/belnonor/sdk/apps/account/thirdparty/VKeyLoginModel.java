/*
 * Authenticates an account with a client-auth service. The account id and a session string, sent
 * as UTF-8 bytes, are packed with the platform signature and client info into a JCE request. That
 * request is posted over HTTP under the clientauth path, and the reply's result code and token are
 * read back. verifyAccount only makes that round trip. login also, on 0 or 1003, writes account
 * type 6, the user name and the token into the shared account info, and stores the current time in
 * settings under L_K_T. Unlike the promise-based model, the session string is not decoded first.
 */
package com.tencent.belnonor.sdk.apps.account.thirdparty;

import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;

import android.content.Context;

import com.tencent.belnonor.common.http.HttpSender;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.SignatureProvider;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicInteger;

import login.LoginModel;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;

import com.tencent.wscl.wslib.codec.PacketCodec;

import server.ServerConfig;

import settings.SettingsFactory;

import vkeyauth.ClientAuthRequest;
import vkeyauth.ClientAuthResponse;

public class VKeyLoginModel implements LoginModel {
    private static final String TAG = "VKeyLoginModel";

    /**
     * Starts as an empty string and becomes null when a reply fails to decode. Otherwise it holds
     * the token of the last decoded reply.
     */
    protected String token = "";
    private boolean cancelled = false;

    public VKeyLoginModel(Context context) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int verifyAccount(String userName, String promiseData, String param3) {
        // The promise argument is used as the session string as it is.
        return doVerifyAccount(userName, promiseData);
    }

    @Override
    public int login(String userName, String promiseData, String param3) {
        int verifyRet = doVerifyAccount(userName, promiseData);
        Logger.i(TAG, "login doVerifyAccount return " + verifyRet);
        // Codes other than 0 and 1003, including the local codes 201, -100 and -999, return before
        // any account info is written.
        if (verifyRet != 0 && 1003 != verifyRet) {
            return verifyRet;
        }
        IAccountInfo ret = AccountInfoFactory.getAccountInfo();
        ret.setAccountType(6);
        ret.setAccount(userName);
        String maskAccessToken = getToken();
        // A null token leaves both the login key and the L_K_T timestamp unchanged.
        if (maskAccessToken != null) {
            ret.setLoginKey(maskAccessToken);
            // The timestamp is wall-clock milliseconds taken when the key was stored.
            SettingsFactory.getSettings().putLong("L_K_T", System.currentTimeMillis());
        }
        return verifyRet;
    }

    private int doVerifyAccount(String qqId, String sid) {
        // The failure code returned when the HTTP status is not 200 or the body is null.
        int usrAvliable = -100;
        cancelled = false;
        String srvPath = "clientauth";
        // The three trailing 1s fill the request's flag, loginMethod and originFlag fields, in
        // that order.
        byte[] cb = buildLoginData(qqId, sid, SignatureProvider.getSignature(), ServerConfig.getClientInfo(), 1, 1, 1);
        // 201 marks a failure that happens before anything is sent.
        if (cb == null) {
            Logger.e(TAG, "VKeyLoginModel doVerifyAccount null == loginData");
            return 201;
        } else {
            AtomicInteger code = new AtomicInteger();
            byte[] respData = HttpSender.post(cb, ServerConfig.getServerUrl(),
                    code, srvPath);
            if (code.get() == 200 && null != respData) {
                return handleResp(respData);
            } else {
                Logger.i(TAG, "VKeyLoginModel [doVerifyAccount] recv err");
                return usrAvliable;
            }
        }
    }

    /**
     * 处理服务器返回的信息，出现错误则返回-100
     */
    private int handleResp(byte[] loginResp) {
        UniPacket jce = PacketCodec.decode(loginResp);
        if (null == jce) {
            return -100;
        }

        ClientAuthResponse resp = null;
        // An exception while reading "resp" is logged and then handled the same way as a missing
        // entry.
        try {
            resp = (ClientAuthResponse) jce.getByClass("resp", new ClientAuthResponse());
        } catch (Exception e) {
            Logger.e(TAG, "VKeyLoginModel handleResp(), " + e.toString());
        }
        if (null == resp) {
            // Clears the token, so getToken returns null after a reply that could not be decoded.
            token = null;
            Logger.e(TAG, "VKeyLoginModel handleResp resp == null");
            // The refused-connection flag is cleared once it is seen, so only the first failure
            // after a refusal returns -999.
            if (HttpSender.isNetworkConnectRefuse()) {
                Logger.e(TAG, "VKeyLoginModel isNetworkConnectRefuse is true");
                HttpSender.setNetworkConnectRefuse(false);
                return -999;
            } else {
                return -100;
            }
        }
        int usrAvliable = resp.result;
        // The token is stored even when the result is a failure code.
        token = resp.token;
        return usrAvliable;
    }

    private byte[] buildLoginData(String qqId, String sid, String ptlgSig,
            String fe, int flag, int loginMethod, int originFlag) {
        ClientAuthRequest req = new ClientAuthRequest();
        req.account = qqId;
        // UTF-8 is a charset every Java runtime must support, so the catch branch is not reached
        // in practice.
        try {
            req.sessionData = sid.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, e.getMessage());
        }
        req.signature = ptlgSig;
        req.clientInfo = fe;
        req.flag = flag;
        req.loginMethod = loginMethod;
        req.originFlag = originFlag;

        // UTF-8 string encoding, request id 1, and the thirdauth servant's clientauth function,
        // with the request under "req".
        UniPacket jce = new UniPacket(true);
        ((UniAttribute) jce).setEncodeName("UTF-8");
        jce.setRequestId(1);
        jce.setServantName("thirdauth");
        jce.setFuncName("clientauth");

        jce.put("req", req);
        byte[] data = jce.encode();
        // Wrapped with PacketCodec, the same codec handleResp uses to unwrap the reply.
        return PacketCodec.encode(data);
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

}
