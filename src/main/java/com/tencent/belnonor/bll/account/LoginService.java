package com.tencent.belnonor.bll.account;

import android.content.Intent;

/**
 * mobile, quick and qq login service
 */
public interface LoginService {

	/**
	 * login by quick login
	 */
	public void startQuickLogin();
	
	/**
	 * resolve the quick login intent
	 */
	public void resolveIntent(Intent intent);

	/**
	 * login by qq
	 */
	public void loginQQ(String qq, String pwd);
	
	/**
	 * Answers a verification step raised by a login already started.
	 */
	public void verifyCode(String vcode);
	
	public byte[] getSigBytes();
	
	public Intent getResultIntent();

	/**
	 * Only valid after a login has begun and chosen its login manager.
	 */
	public boolean refreshCaptcha();

	/**
	 * mobile login
	 */
	public void loginMobile2(String at, String phoneNumber, String pwd);

	/**
	 * stop login
	 */
	public void stop();
	
}
