/*
 * Drives the cloud-login exchange for one scanned code. Each public action builds a LoginRequest
 * from the current account, the device IMEI and the code, tags it with an action number, and sends
 * it on a new thread through a fresh TalvaZaProtocol. The raw result comes back through
 * callback.onProtocolResult on that worker thread. LoginConfirmActivity hands it back to
 * handleResult, which turns only replies to action 5 into onLoginStatus.
 */
package com.tencent.qqpim.qqyunlogin.model;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

/**
 * 云登录逻辑
 */
public class TalvaZaModel{
	
	private final LoginCallback callback;
	
	
	
	private String code = null;
	
   
	
	public TalvaZaModel(LoginCallback backlistener, String c) {
		this.callback = backlistener;
		code = c;
	}

	public void startLogin() {
		Logger.i("TalvaZaModel", "login()");
		LoginRequest request = buildRequest();
		request.action = 1;
		sendRequestAsync(request);
	}
	
	public void onScanSuccess() {
		Logger.i("TalvaZaModel", "scanSucc()");
		LoginRequest request = buildRequest();
		request.action = 2;
		sendRequestAsync(request);
	}
	
	public void cancelLogin() {
		Logger.i("TalvaZaModel", "cancel()");
		LoginRequest request = buildRequest();
		request.action = 3;
		sendRequestAsync(request);
	}
	
	/**
	 * 合并操作
	 */
	public void onScanAndLoginSuccess() {
		Logger.i("TalvaZaModel", "scanAndLoginSucc()");
		LoginRequest request = buildRequest();
		request.action = 4;
		sendRequestAsync(request);
	}
	
    /**
     * This is the only request that carries loginKeys: a one-element list holding the current
     * account's login key.
     */
    public void affirmLogin2() {
        Logger.i("TalvaZaModel", "affirmLogin()");
        LoginRequest request = buildRequest();
        request.action = 5;
        ArrayList<String> list = new ArrayList<String>();
        list.add(AccountInfoFactory.getAccountInfo().getLoginKey());
        request.loginKeys = list;
        sendRequestAsync(request);
    }
	
	private LoginRequest buildRequest() {
		final LoginRequest request = new LoginRequest();
		request.account = AccountInfoFactory.getAccountInfo().getAccount();
		request.clientType = 1;
		request.deviceId = ImeiUtil.getImei();
		// A null code leaves the field's empty-string default in place.
		if (code!=null) {
			request.code = code;
		}
		return request;
	}
	
	/**
	 *发送请求
	 */
	private void sendRequestAsync(final LoginRequest request) {
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						Logger.i("TalvaZaModel", "executeProtocol()");
						LoginResult result = new TalvaZaProtocol().send(request);
						if (result!=null) {
							Logger.i("TalvaZaModel", "executeProtocol() result code = " + result.getResultCode() + " tips = " + result.getTips());
						}
						// This is called even when result is null, and it runs on the worker
						// thread, so receivers must switch threads before touching UI.
						callback.onProtocolResult(request.action, result);
					}
				}, 
				"thread_yun_login"
				).start();
	}
	
	public void handleResult(LoginResult result, int request) {
		if (result==null) {
			return;
		}
		int ret = result.getResultCode();
		// Example: code 602 for action 4 is dropped, but the same code for action 5 reaches
		// onLoginStatus(602). Codes 1 and 2 are ignored for every action.
		switch (ret) {
		case 0:
			finishAffirmLogin(request);
			break;
		case 1:
		case 2:
			break;
		default:
			//出错。
			if (request==5) {
				callback.onLoginStatus(ret);
			}
			break;
		}
	}
	
	/**
	 * 回调以成功
	 */
	private void finishAffirmLogin(int request) {
		switch (request) {
		case 5:
			callback.onLoginStatus(0);
			break;
		default:
			break;
		}
		 
	}
	

}
