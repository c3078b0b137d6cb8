package com.tencent.belnonor.sdk.accesslayer.interfaces;

import com.tencent.belnonor.sdk.apps.account.Gender;

import app.model.AccountInfo;

/**
 * 所有涉及账号信息的都通过该类，主要功能包括：获取账号信息、清空账号信息
 */
public interface IAccountInfo {

	/**
	 * 清除所有帐号信息
	 */
	public void clear();

	/**
	 * 清除帐号信息，但是保留帐号
	 */
	public void clearAndRetainAccount();

	/**
	 * 是否已经登录
	 * 
	 * @return
	 */
	public boolean isLogined();

	/**
	 * 帐号的值 需要和清理信息的接口分开 存放在普通的sharedpreferences中
	 */
	public String getAccount();

	/**
	 * 设置账号
	 */
	public void setAccount(String acc);

	/**
	 * 设置登陆的类型
	 * 
	 * @param type
	 */
	public void setAccountType(int type);

	/**
	 * 获取登陆的账号类型
	 * 
	 * @return
	 */
	public int getAccountType();

	/**
	 * 获取登陆的LoginKey
	 * 
	 * @return
	 */
	public String getLoginKey();

	/**
	 * 设定登陆KEY信息
	 */
	public void setLoginKey(String loginKey);

	/**
	 * 获取登陆的地域区号
	 * 
	 * @return
	 */
	public String getAreaCode();

	/**
	 * 设定登陆的地域区号
	 */
	public void setAreaCode(String code);

	/**
	 * 获取用户头像
	 * 
	 * @return
	 */
	public String getPortraitUrl();

	/**
	 * 设定用户头像
	 */
	public void setPortraitUrl(String url);

	/**
	 * 获取用户昵称
	 * 
	 * @return
	 */
	public String getNickName();

	/**
	 * 设定用户昵称
	 */
	public void setNickName(String name);

	/**
	 * 获取用户性别 设计到clearAndRetainAccount 保存到SharePareference
	 * 
	 * @return
	 */
	public Gender getGender();

	/**
	 * 设定用户性别
	 */
	public void setGender(Gender gender);

	/**
	 * 设定cloud语言ID
	 * 
	 * @param languageID
	 */
	public void setLanguageID(short languageID);

	/**
	 * Takes no arguments, so it acts on the state already set through the setters above. Every
	 * setter returns void, so the boolean result is the only failure signal this interface gives.
	 */
	public boolean saveState();

	/**
	 * 得到当前账号信息
	 * 
	 * @return AccountInfo
	 */
	public AccountInfo getAccInfo();

}
