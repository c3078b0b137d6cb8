/*
 * Listener contract for a login that may ask for image or SMS verification and, on success,
 * receives the account, a WUserSigInfo and user info bytes.
 */
package com.tencent.belnonor.sdk.apps.account.qq;

import oicq.wlogin_sdk.request.WUserSigInfo;

public interface LoginListener {
	
	void onStart();
	
	void onVerifyRequired(byte[] imgData, String errorMsg);
	
	void onSmsVerify(byte[] content, String smsPhone);
	
	void onSuccess(String account, WUserSigInfo userSigInfo ,byte[] userInfo, byte[] userNameInfo);
	
	void onError(int ret);
	
	void onCancel();
	
	void onStop();
	
	void onFinish();
	
}
