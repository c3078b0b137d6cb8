/*
 * Runs quick, QQ and mobile logins through an ILoginMgr and turns each outcome into a message code
 * on the caller's Handler. Each login method picks a manager by account type, 1 for the quick and
 * QQ paths and 2 for mobile, and records that type in the shared account info. resolveIntent,
 * refreshCaptcha and verifyCode use the manager picked by the last login call, so a login method
 * must run first. Callback events and direct return codes all go through handleResult, where code
 * 1003 saves the account and login key before notifying.
 */
package com.tencent.belnonor.bll.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.tencent.belnonor.bll.account.LoginService;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.LoginMgrFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ILoginMgr;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginCallback;
import com.tencent.belnonor.sdk.apps.account.qq.QQLoginUiCallback;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.share3.ShareTokenHandler;
import com.tencent.wscl.wslib.platform.Logger;

import oicq.wlogin_sdk.request.WUserSigInfo;

/**
 * login logic that reports results to a handler
 */
public class LoginLogic implements LoginService {
	private Context context = null;
	private Handler handler = null;
	private ILoginMgr loginMgr = null;
	private String account = null;
	private IAccountInfo accountInfo = null;
	/**
	 * Signature from the latest onNeedVerify or onVerifyResult callback and returned by
	 * getSigBytes; token holds the openid that came with it.
	 */
	private byte[] tokenBytes;
	private String token;
	/**
	 * Copy of the intent from the quick-login onIntent callback; null until that callback fires.
	 */
	private Intent resultIntent;

	public LoginLogic(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		accountInfo = AccountInfoFactory.getAccountInfo();
	}

	@Override
	public byte[] getSigBytes() {
		return tokenBytes;
	}

	@Override
	public Intent getResultIntent() {
		return resultIntent;
	}

	/**
	 * quick
	 */
	@Override
	public void startQuickLogin() {
		loginMgr = LoginMgrFactory.getLoginMgr(context, 1);
		accountInfo.setAccountType(1);
		// Results arrive through loginCallback, not as a return value.
		loginMgr.loginQuick(loginCallback);
	}
	
	/**
	 * sdk resolveIntent
	 */
	@Override
	public void resolveIntent(Intent intent) {
		// Precondition: startQuickLogin has already set loginMgr.
		loginMgr.resolveQloginIntent(intent);
	}

	/**
	 * login by qq
	 */
	@Override
	public void loginQQ(String qq, String pwd) {
		// Kept for verifyCode and for the 1003 case of handleResult, which saves it as the
		// account.
		this.account = qq;
		loginMgr = LoginMgrFactory.getLoginMgr(context, 1);
		accountInfo.setAccountType(1);
		loginMgr.loginQQ(qq, pwd, qqLoginCallback);
	}

	@Override
	public boolean refreshCaptcha() {
		return loginMgr.refreshCaptcha();
	}

	/**
	 * 手机号登录
	 */
	@Override
	public void loginMobile2(String at, String phoneNumber, String pwd) {
		// Stored as area code followed by number; this same string is sent to loginMobile and
		// saved on success.
		this.account = at + phoneNumber;
		loginMgr = LoginMgrFactory.getLoginMgr(this.context, 2);
		accountInfo.setAccountType(2);
		accountInfo.setAreaCode(at);
		// Mobile login returns its code directly instead of through a listener, so it is mapped
		// here. The login request carries the guid, so it runs once getGuidAsync delivers it.
		final String password = pwd;
		SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
			@Override
			public void onGuid(String guid) {
				// Runs on whichever thread delivers the guid, and the manager's return code goes
				// straight into handleResult.
				int loginMobileResult = loginMgr.loginMobile(account, password, guid);
				Logger.i("LoginLogic", "loginMobile():" + loginMobileResult);
				handleResult(loginMobileResult);
			}
		});
	}


	@Override
	public void verifyCode(String vcode) {
		int k = loginMgr.verifyCode(account, vcode);
		Logger.i("LoginLogic", "verifyBitmapVCode():" + k);
		// Only -101 produces a message here; any other return code sends nothing from this method.
		if (k == -101) {
			handleResult(k);
		}
	}


	/**
	 * quick login callback
	 */
	private QQLoginUiCallback loginCallback = new QQLoginUiCallback() {
		@Override
		public void onError(int arg0) {
			Logger.e("LoginLogic", "onParameterError:" + arg0);
			handleResult(arg0);
		}

		@Override
		public void onStart() {
			handleResult(0);
			new ShareTokenHandler().fetchTokenAndBind();
		}

		@Override
		public void onStop() {
			handleResult(42);
		}

		@Override
		public void onIntent(Intent intent) {
			if (intent != null) {
				// Copied so later changes to the caller's intent don't reach getResultIntent; a
				// null intent sends no message.
				resultIntent = new Intent(intent);
				handleResult(43);
			}
		}

		@Override
		public void onFinish() {
			handleResult(201);
		}

		@Override
		public void onNeedVerify(byte[] sig, String openid) {
			tokenBytes = sig;
			token = openid;
			handleResult(101);
		}
	};

	/**
	 * qq login callback
	 */
	private QQLoginCallback qqLoginCallback = new QQLoginCallback() {
		@Override
		public void onError(int arg0) {
			Logger.e("LoginLogic", "onParameterError:" + arg0);
			handleResult(arg0);
		}

		@Override
		public void onStart() {
			handleResult(0);
			new ShareTokenHandler().fetchTokenAndBind();
		}

		@Override
		public void onStop() {
			handleResult(203);
		}

		@Override
		public void onNeedVerify(byte[] sig, String openid) {
			tokenBytes = sig;
			token = openid;
			handleResult(101);
		}

		@Override
		public void onVerifyResult(byte[] sig, String openid) {
			tokenBytes = sig;
			token = openid;
			handleResult(209);
		}

		@Override
		public void onLoginSuccess(String account, WUserSigInfo userSig, byte[] token, byte[] unimsg, String guid) {
			// No message is sent from this callback; the manager is asked to turn the token into a
			// login key.
			loginMgr.getLoginKeyByA2(account, token, unimsg, guid);
		}

		@Override
		public void onCancel() {
			// Cancel and finish both pass -101, which has no case in handleResult and falls to the
			// default 8194 message, the same one quick login's onFinish (201) sends.
			handleResult(-101);
		}

		@Override
		public void onFinish() {
			handleResult(-101);
		}
	};

	/**
	 * maps a login result code to a handler message
	 */
	private void handleResult(int resultCode) {
		switch (resultCode) {
		case -999:
			handler.sendEmptyMessage(4100);
			break;
		case -102:
			String msg = "";
			if (loginMgr != null) {
				// The server's extra text travels as the message obj; an empty string is sent when
				// no manager exists.
				msg = loginMgr.getServerExtMsg();
			}
			handler.sendMessage(handler.obtainMessage(8224, msg));
			break;
		case 0:
			handler.sendEmptyMessage(8203);
			break;
		case 42:
			handler.sendEmptyMessage(8226);
			break;
		case 43:
			handler.sendEmptyMessage(8227);
			break;
		case 101:
			handler.sendEmptyMessage(8200);
			break;
		case 201:
			handler.sendEmptyMessage(8194);
			break;
		case 203:
			handler.sendEmptyMessage(8205);
			break;
		case 209:
			handler.sendEmptyMessage(8206);
			break;
		case 1003:
			// The only case that saves state: the account recorded by loginQQ or loginMobile2 and
			// the manager's current login key.
			accountInfo.setAccount(account);
			accountInfo.setLoginKey(loginMgr.getLoginKey());
			handler.sendEmptyMessage(8201);
			PerfStatsDelegate.recordCount(30093);
			break;
		case 1004:
			handler.sendEmptyMessage(8207);
			break;
		default:
			// Any unlisted code, including -101 and unlisted onError values, ends as 8194.
			handler.sendEmptyMessage(8194);
			break;
		}
	}

	@Override
	public void stop() {
		// Does nothing before the first login call, when no manager exists yet.
		if (loginMgr != null) {
			loginMgr.stop();
		}
	}

}
