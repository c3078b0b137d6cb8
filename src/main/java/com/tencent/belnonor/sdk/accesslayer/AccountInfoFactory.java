package com.tencent.belnonor.sdk.accesslayer;

import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.belnonor.sdk.apps.account.AccountInfoImpl;

/**
 * 用来获取帐号信息
 */
public class AccountInfoFactory {

	/**
	 * 获取帐号信息，所有调用方共用同一个实例
	 */
	public static IAccountInfo getAccountInfo() {
		return AccountInfoImpl.getInstance();
	}

}
