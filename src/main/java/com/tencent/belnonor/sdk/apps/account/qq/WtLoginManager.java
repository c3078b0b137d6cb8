/*
 * Lazily built singleton around one d_2 instance, which the constructor creates from
 * ContextHolder.context and stores in a public static field, so getInstance must run before
 * wtLogin is used. startQQLogin stores its callback, and handleIntent later reports through that
 * stored callback from a background thread, so it must follow startQQLogin. login records the
 * account that checkAccount reuses; the other methods pass a uin or credentials straight to
 * wtLogin.
 */
package com.tencent.belnonor.sdk.apps.account.qq;

import android.content.Intent;

import com.tencent.belnonor.sdk.apps.appmanager.ApplicationManager;
import com.tencent.qqpim.sdk.apps.backup2.SoftwareUtil;
import com.tencent.qqpim.sdk.context.ContextHolder;
import app.util.AppInfo;
import com.tencent.wscl.wslib.platform.Logger;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

public class WtLoginManager {
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile WtLoginManager instance;
	private String account;
	private LoginCallbackAdapter callback;
	
	public static oicq.wlogin_sdk.request.d_2 wtLogin = null;
	
	public static WtLoginManager getInstance() {
		if (instance == null) {
			synchronized (WtLoginManager.class) {
				if (instance == null) {
					instance = new WtLoginManager();
				}
			}
		}
		return instance;
	}
	
	private WtLoginManager() {
		wtLogin  = new oicq.wlogin_sdk.request.d_2(ContextHolder.context);
    }
	
	/**
	 * 检测是否安装了满足版本要求的QQ
	 */
	public boolean isQQInstalled() {
		ApplicationManager am = new ApplicationManager(ContextHolder.context);
	    return SoftwareUtil.isInstalledAtLeast(am, "com.tencent.mobileqq", 90);
	}
	
	/**
     * 账号密码登陆
     * @param account 账号
     * @param password 明文密码
     */
    public int login(String account, String password, oicq.wlogin_sdk.request.s _callback) {
    	// Stored for checkAccount, which takes no account argument of its own.
    	this.account = account;
    	wtLogin.a(_callback);
		wtLogin.a(4);
		WUserSigInfo userSigInfo = new WUserSigInfo();
		// The result code is returned unchanged; handleIntent repeats this call with the same
		// constants.
		return wtLogin.a(account, 1600000082L, 1L, 0x20040, password, userSigInfo);
    }
    
	public void startQQLogin(LoginCallbackAdapter _callback) {
		this.callback = _callback;
		wtLogin.a(_callback);
		wtLogin.a(4);
		Intent intent = wtLogin.a(1600000082L, 1L, AppInfo.getFullVersion(ContextHolder.context));
		if (intent == null) {
			_callback.onFallback();
		} else {
			_callback.onIntent(intent);
		} 
	}
	
	public byte[] getSigBytes(String uin) {
		return wtLogin.a(uin);
    }
	
	public String getSigString(String uin) {
		return wtLogin.b(uin);
    }
	
	public boolean loadSimpleInfo(String uin, WloginSimpleInfo info) {
		return wtLogin.a(uin, info);
    }
	
	public void handleIntent(final Intent data) {
		final WUserSigInfo userSigInfo = wtLogin.a(data);
		// callback here is whatever startQQLogin last stored.
		if (userSigInfo == null) {
			callback.onStop();
		} else {
			// onError therefore fires on this new thread, not the caller's.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String uin = userSigInfo.a;
					int ret = wtLogin.a(uin, 1600000082L, 1L, 0x20040, "", userSigInfo);
					// Only -1001 counts as expected, the same value checkAccount and checkPassword
					// treat as true; any other code goes to onError.
					if (-1001 != ret) {
						Logger.w("WtLogin", "login parameter err");
						callback.onError(ret);
						
					} else {
						Logger.e("WtLogin", "ret = " + ret);
					}
				}
			}).start();
		}
	}
	
	public boolean checkAccount () {
		WUserSigInfo userSigInfo = new WUserSigInfo();
		// account comes from the last login call; it is null if login has not run.
		return wtLogin.a(account, userSigInfo) == -1001;
	}
	
	public boolean checkPassword (String account, String password) {
		WUserSigInfo userSigInfo = new WUserSigInfo();
		// getBytes encodes with the platform default charset.
		return wtLogin.a(account, password.getBytes(), userSigInfo) == -1001;
	}

}
