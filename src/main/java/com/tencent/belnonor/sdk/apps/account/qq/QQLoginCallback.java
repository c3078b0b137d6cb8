/*
 * Callback set for a login flow, covering start, verification requests and results, success with
 * account, signature data and password, cancel, error codes and stop.
 */
package com.tencent.belnonor.sdk.apps.account.qq;

import oicq.wlogin_sdk.request.WUserSigInfo;

public interface QQLoginCallback {
    
    void onStart();
    
    void onNeedVerify(byte[] sigKey, String leftUrl);
    
    void onVerifyResult(byte[] sigKey, String leftUrl);
    
    void onFinish();
    
    void onLoginSuccess(String account, WUserSigInfo sigInfo, byte[] sigKey, byte[] sigKey2, String password);
    
    void onCancel();
    
    void onError(int errCode);
    
    void onStop();
    
}
