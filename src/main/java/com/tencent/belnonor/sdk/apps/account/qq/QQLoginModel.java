/*
 * Concrete login model of type 10 that drives password and intent logins through QQLoginManager
 * and adds server calls on top of the base class. requestTicket sends command 7045 asynchronously
 * and reports a mapped code through a listener, while verifyCode sends the blocking 7019 request
 * built by the base class. On success both store the server's session key in the account API and
 * record the time under "L_K_T". buildRequest supplies the 7019 request body for password or key
 * logins.
 */
package com.tencent.belnonor.sdk.apps.account.qq;

import app.util.Md5Utils;

import android.content.Context;
import android.content.Intent;

import app.AppContext;
import app.device.ConfigFacade;
import prefs.SharedPrefsSettings;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;

import protocol.CheckSubscribeResponse;
import protocol.ExtraData;
import protocol.LoginRequest;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

import account.AccountApiProvider;
import account.AccountInfoApi;

public class QQLoginModel extends QQLoginModelNewBase {
    
    public interface LoginResultListener {
        void onResult(int result);
    }
    
    /**
     * Replaces the shared AppContext.context with the application context before getInstance, so a
     * manager first created here builds its client from it.
     */
    public QQLoginModel(Context context) {
        if (context != null) {
            AppContext.context = context.getApplicationContext();
        }
        loginManager = QQLoginManager.getInstance();
    }
    
    private QQLoginManager loginManager = null;
    
    public void login(String accountNum, String password, QQLoginResultHandler resultHandler) {
        int resultCode = 0;
        loginManager = QQLoginManager.getInstance();
        // The same handler is registered with the login client and used below for immediate error
        // reports.
        resultCode = loginManager.loginWithPassword(accountNum, password, resultHandler);
        // Any code other than -1001 is reported synchronously to the handler.
        if (resultCode != -1001) {
            FileLog.logDebug("QQLoginModel", "login parameter err");
            resultHandler.onResult(resultCode);
        }
    }
    
    public void loginByIntent(QQLoginIntentHandler intentHandler) {
        loginManager = QQLoginManager.getInstance();
        loginManager.loginWithIntent(intentHandler);
    }
    
    public boolean checkLoginInfo(String accountNum, WloginSimpleInfo sigInfo) {
        return loginManager.checkSigInfo(accountNum, sigInfo);
    }
    
    @Override
    protected LoginRequest buildRequest(int loginType, String accountNum, String pwd, boolean isKey, String appId) {
        String sKey = ConfigFacade.getSyncedText();
        if (sKey == null) {
            sKey = "";
        }
        String deviceId = PlatformInfo.getDeviceId();
        if (deviceId == null) {
            deviceId = "";
        }
        LoginRequest entry = new LoginRequest();
        entry.loginType = loginType;
        entry.account = accountNum == null ? "" : accountNum;
        entry.syncedText = sKey;
        entry.deviceId = deviceId;
        entry.terminalType = 2052;
        entry.appId = appId;
        // isKey selects key login: pwd is sent as loginKey with the sigKey kept from the last 7019
        // reply; otherwise only the MD5 hex of pwd is sent.
        if (isKey) {
            entry.loginKey = pwd == null ? "" : pwd;
            entry.sigKey = this.sigKey == null ? "" : this.sigKey;
        } else {
            String pwdMd5 = Md5Utils.toHex(Md5Utils.md5Bytes(pwd));
            entry.passwordMd5 = pwdMd5 == null ? "" : pwdMd5;
        }
        return entry;
    }
    
    /**
     * Returns -101 when checkPassword fails and -1 when it succeeds; nothing is stored.
     */
    public int setRequestParams(String user, String password) {
        boolean checkResult = loginManager.checkPassword(user, password);
        if (!checkResult) {
            // invalid sig
            return -101;
        }
        return -1;
    }
    
    public void requestTicket(String user, String psw, String ticket, final LoginResultListener resultListener) {
        ExtraData entry = new ExtraData();
        entry.user = user;
        entry.syncedText = ConfigFacade.getSyncedText();
        entry.deviceId = PlatformInfo.getDeviceId();
        entry.passwordMd5 = Md5Utils.toHex(Md5Utils.md5Bytes(psw));
        entry.ticket = ticket;
        
        ResponseCallback checkSubscribeResponseCallback = new ResponseCallback() {
            @Override
            public void onFinish(int seqNo, int cmd, int resultCode, int channel, PrileLia response) {
                // After reset(), a late reply is reported as -1000 and not applied.
                if (isStopped()) {
                    if (resultListener != null) {
                        resultListener.onResult(-1000);
                    }
                    return;
                }
                // A non-zero transport code, a missing body or a wrong response type all report
                // -100.
                if (resultCode != 0 || response == null || !(response instanceof CheckSubscribeResponse)) {
                    if (resultListener != null) {
                        resultListener.onResult(-100);
                    }
                    return;
                }
                CheckSubscribeResponse resp = (CheckSubscribeResponse) response;
                // Only resultType 0 stores the session key, in this model and in the account API,
                // with the save time under "L_K_T".
                if (resp.resultType == 0) {
                    sessionKey = resp.sessionKey;
                    AccountInfoApi api = AccountApiProvider.getAccount();
                    api.setLoginKey(resp.sessionKey);
                    SharedPrefsSettings.getInstance().putLong("L_K_T", System.currentTimeMillis());
                }
                if (resultListener != null) {
                    // The listener gets the mapped code, so resultType 102 arrives as 1003.
                    resultListener.onResult(mapResultCode(resp.resultType, resp.errorMessage));
                }
            }
        };
        
        SharkNetworkManager.getInstance().sendRequestWithCallback(7045, 0, entry,
                new CheckSubscribeResponse(), checkSubscribeResponseCallback);
    }
    
    public byte[] getTicket(String accountNum) {
        return loginManager.getTicketBytes(accountNum);
    }
    
    public String getTicketText(String accountNum) {
        return loginManager.getTicketString(accountNum);
    }
    
    public boolean isSigValid() {
        return loginManager.isSigValid();
    }
    
    /**
     * validate verify code.
     */
    public int verifyCode(String ad, byte[] sc, byte[] codeInfo, String appId) {
        // Blocks until the 7019 reply arrives.
        int ret = sendVerifyRequestBytes(ad, sc, codeInfo, appId);
        
        FileLog.logInfo("QQLoginModel", "doVerifyAccount " + ret);
        // 0 and 1003 both count as success, as in the base class verifyAccount.
        if (ret == 0 || ret == 1003) {
            AccountInfoApi acc = AccountApiProvider.getAccount();
            acc.setAccountType(this.resultType);
            acc.setAccount(ad);
            // getName returns the session key copied from the reply.
            String key = getName();
            if (key != null) {
                acc.setLoginKey(key);
                SharedPrefsSettings.getInstance().putLong("L_K_T", System.currentTimeMillis());
            }
            // Unlike verifyAccount, this also saves the reply token as the second refresh key.
            key = token;
            if (key != null) {
                acc.setLoginRefreshKey2(key);
            }
        }
        
        return ret;
    }
    
    public void onActivityIntent(Intent intent) {
        loginManager.onActivityIntent(intent);
    }
    
    @Override
    protected int getLoginType() {
        // Read by the base class field initializer, so resultType starts as 10 for this model.
        return 10;
    }
    
}
