/*
 * Describes the account state the app reads and writes. This covers the account name, login and
 * refresh keys, nickname, portrait URL, gender, account type, and the WeChat code and tokens, with
 * isLogined, clear, clearAndRetainAccount and saveState to query, reset or save it.
 */
package com.tencent.qqpim.sdk.accesslayer.interfaces;

import com.tencent.qqpim.sdk.apps.account.AccountGender;

import account.AccInfo;

/**
 * 帐号需求
 * 
 *
 */
public interface IAccountInfo {

	void clear();
    
	boolean isLogined();

    void clearAndRetainAccount();

	String getAccount();

	void setAccount(String account);

	String getNickName();

	void setNickName(String nickName);

	String getLoginKey();

	void setLoginKey(String key);

	String getLoginRefreshKey();

	void setLoginRefreshKey(String key);

	void setPortraitUrl(String url);

	String getPortraitUrl();

	AccountGender getGender();

	void setGender(AccountGender gender);

	/**
	 * 保持帐号状态
	 */
	boolean saveState();

	/**
	 * 用户帐号类型 
	 */
	int getAccountType();

	/**
	 * 用户帐号类型 
	 */
	void setAccountType(int accountType);

	/**
	 * The language ID has only a setter; this interface offers no getter for it.
	 */
	void setLanguageID(short s);

	void setWechatCode(String string);

	String getWechatCode();

	void setWxAccessToken(String access_token);

	String getWxAccessToken();

	void setWxOpenId(String openid);

	String getWxOpenId();

	void setWxRefreshToken(String refresh_token);

	String getWxRefreshToken();

    AccInfo getAccInfo();
}
