/*
 * Checks an account against a remote login service. The user name and a promise string are decoded
 * and packed with the platform signature into a JCE request. The request is posted over HTTP, and
 * the reply's result code and token are read back. verifyAccount only makes that round trip, while
 * login also copies the result into the shared account info when the code is 0 or 1003. The
 * account, promise and token fields carry state between calls, so getToken returns the token from
 * the latest reply that decoded.
 */
package com.tencent.belnonor.sdk.apps.account.thirdparty;

import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;

import android.content.Context;

import com.tencent.belnonor.common.http.HttpSender;
import com.tencent.wscl.wslib.codec.PacketCodec;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.SignatureProvider;

import bratetec.AppContextHolder;

import java.util.concurrent.atomic.AtomicInteger;

import login.LoginModel;

import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;

import protocol.ByteStringCodec;
import com.tencent.wscl.wslib.codec.PacketCodec;

import server.ServerConfig;

import settings.Settings;
import settings.SettingsFactory;

import thirdpartyauth.LoginRequest;
import thirdpartyauth.LoginResponse;

/**
 * 第三方登录模型
 */
public class ThirdPartyLoginModel implements LoginModel {
    private static final String TAG = "ThirdPartyLoginModel";

    /**
     * Set only by handleResp from a decoded reply. It is null until then, and a later reply that
     * fails to decode does not clear it.
     */
    protected String token;// 服务器下发的token
    private String account;// 登录账号
    /**
     * Raw bytes from ByteStringCodec.decode; buildLoginData passes them through
     * ByteStringCodec.encode again when filling the request.
     */
    private byte[] promise;// 解码后的promise
    private Context context;

    private Settings settings = null;
    private boolean cancelled = false;

    public ThirdPartyLoginModel(Context context) {
        settings = SettingsFactory.getSettings();
        // 初始化参数
        resetParams();

        // A null context is allowed; the shared holder and this.context are then left unset.
        if (null != context) {
            // The application context goes into the static holder, so the holder does not keep a
            // shorter-lived context such as an Activity alive.
            AppContextHolder.context = context.getApplicationContext();
            this.context = context;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int verifyAccount(String userName, String promiseData,
                             String param3) {
        account = userName;
        promise = ByteStringCodec.decode(promiseData);
        // Returns the server's result code, or one of three local codes: 201 if the request could
        // not be built, -100 on a transport or decode failure, or -999 when HttpSender had flagged
        // a refused connection.
        return doVerifyAccount(account, promise);
    }

    @Override
    public int login(String userName, String promiseData,
                     String param3) {
        account = userName;
        promise = ByteStringCodec.decode(promiseData);
        int verifyRet = doVerifyAccount(account, promise);
        Logger.i(TAG, "login doVerifyAccount return " + verifyRet);
        // Only 0 and 1003 go on to fill the account info; every other code, the local failure
        // codes included, is returned without touching it.
        if (verifyRet != 0 && 1003 != verifyRet) {
            return verifyRet;
        }

        // The account info object comes from a factory and is filled in place, with account type 4
        // for this model.
        IAccountInfo ret = AccountInfoFactory.getAccountInfo();
        ret.setAccountType(4);
        ret.setAccount(userName);
        String maskToken = getToken();
        // A null token leaves any existing login key untouched rather than clearing it.
        if (maskToken != null) {
            ret.setLoginKey(maskToken);
        }
        // A 1003 result is passed back unchanged, so the caller can tell it apart from 0.
        return verifyRet;
    }

    private int doVerifyAccount(String userName,
                                byte[] promiseData) {
        cancelled = false;
        account = userName;
        promise = promiseData;

        // The current platform signature from SignatureProvider is sent alongside the account and
        // promise.
        byte[] loginReq = buildLoginData(account, promise, SignatureProvider.getSignature());
        // 201 marks a failure that happens before anything is sent.
        if (null == loginReq) {
            Logger.i(TAG, "doVerifyAccount null == loginData");
            return 201;
        }

        // HttpSender reports the HTTP status through this holder instead of through its return
        // value.
        AtomicInteger code = new AtomicInteger();
        String srvPath = "login";
        byte[] respData = HttpSender.post(loginReq, ServerConfig.getServerUrl(),
                code, srvPath);
        // A 200 status and a non-null body are both required; for example, a 200 with a null body
        // still returns -100.
        if (code.get() == 200 && null != respData) {
            return handleResp(respData);
        } else {
            Logger.i(TAG, "[doVerifyAccount] recv err");
            return -100;
        }
    }

    /**
     * 处理服务器返回的信息，出现错误则返回-100
     *
     * @param respData
     */
    private int handleResp(byte[] respData) {
        // Removes the outer PacketCodec wrapping to get the JCE packet; null means the bytes could
        // not be decoded.
        UniPacket jce = PacketCodec.decode(respData);
        if (null == jce) {
            return -100;
        }

        LoginResponse resp = null;
        // An exception while reading the "resp" entry is logged and then handled the same way as a
        // missing entry.
        try {
            resp = (LoginResponse) jce.getByClass("resp", new LoginResponse());
        } catch (Exception e) {
            Logger.e(TAG, "handleResp(), " + e.toString());
        }
        if (null == resp) {
            Logger.i(TAG, "handleResp resp == null");
            // Clears account and promise but keeps the token from any earlier successful reply.
            resetParams();
            // The refused-connection flag is used up here: it is cleared once seen, so it yields
            // -999 once, and later failures return -100 unless HttpSender sets it again.
            if (HttpSender.isNetworkConnectRefuse()) {
                Logger.e(TAG, "isNetworkConnectRefuse is true");
                HttpSender.setNetworkConnectRefuse(false);
                return -999;
            } else {
                return -100;
            }
        }
        // The short result is widened to int. The token is stored even when the result is a
        // failure code.
        short usrAvliable = resp.result;
        token = resp.token;
        return usrAvliable;
    }

    /**
     * 初始化参数
     */
    private void resetParams() {
        account = "";
        promise = null;
    }

    /**
     * 获取token
     */
    @Override
    public String getToken() {
        return token;
    }

    /**
     * 取消登录请求
     */
    @Override
    public void cancel() {
        cancelled = true;
    }

    /**
     * 登录请求数据（带签名信息）
     */
    private byte[] buildLoginData(String userName,
                                  byte[] promise, String sig) {
        // Fields are filled from the arguments, not from the instance fields.
        LoginRequest req = new LoginRequest();
        req.account = userName;
        req.promise = ByteStringCodec.encode(promise);
        req.signature = sig;

        // UTF-8 string encoding, request id 1, and the agjauth servant's login function, with the
        // request stored under "req".
        UniPacket jce = new UniPacket(true);
        ((UniAttribute) jce).setEncodeName("UTF-8");
        jce.setRequestId(1);
        jce.setServantName("agjauth");
        jce.setFuncName("login");
        jce.put("req", req);
        byte[] data = jce.encode();

        // The JCE bytes are wrapped with PacketCodec, the same codec handleResp uses to unwrap the
        // reply.
        return PacketCodec.encode(data);
    }
}
