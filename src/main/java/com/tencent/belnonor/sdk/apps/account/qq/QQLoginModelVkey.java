/*
 * Login model of type 8 whose buildRequest differs from QQLoginModel only for password requests:
 * it sends the password as UTF-8 bytes in credential, not as an MD5 hex string.
 */
package com.tencent.belnonor.sdk.apps.account.qq;

import android.content.Context;

import app.device.ConfigFacade;

import protocol.LoginRequest;

import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.io.UnsupportedEncodingException;

/**
 * 使用vkey的验证QQ方式
 * 
 * <p>
 * 主要用于向服务器发送账号及密码。
 * </p>
 * 
 */
public class QQLoginModelVkey extends QQLoginModelNewBase {
    
    /**
     * The context is not used.
     */
    public QQLoginModelVkey(Context context) {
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
        entry.syncedText = sKey == null ? "" : sKey;
        entry.deviceId = deviceId == null ? "" : deviceId;
        entry.terminalType = 2052;
        entry.appId = appId;
        // Key requests send pwd as loginKey with the sigKey kept from the last reply.
        if (isKey) {
            entry.loginKey = pwd == null ? "" : pwd;
            entry.sigKey = sigKey == null ? "" : sigKey;
        } else {
            try {
                entry.credential = pwd.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return entry;
    }
    
    @Override
    protected int getLoginType() {
        // Becomes resultType at construction, and so the loginType of every request this model
        // builds.
        return 8;
    }
}
