/*
 * Creates a new LoginManager on each call, forwarding the context and the caller's callback id
 * unchanged, and returns it as ILoginMgr.
 */
package com.tencent.belnonor.sdk.accesslayer;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.interfaces.ILoginMgr;

import app.login.LoginManager;

/**
 * 用来获取登录管理器
 *
 */
public class LoginMgrFactory {

	/**
	 * 获取登录管理器
	 * 
	 * @param callbackid
	 *        自定义识别id
	 */
	public static ILoginMgr getLoginMgr(Context context, int callbackid) {
		return new LoginManager(context, callbackid);
	}

}
