/*
 * Routes an initial login reply between screens. Code 0 opens LoginConfirmActivity, codes 1 and 2
 * leave the caller in place, and any other code opens LoginResultActivity with that code and
 * finishes the caller.
 */
package com.tencent.qqpim.qqyunlogin.ui;

import android.app.Activity;
import android.content.Intent;

import com.tencent.belnonor.qqyunlogin.ui.LoginConfirmActivity;
import com.tencent.belnonor.qqyunlogin.ui.LoginResultActivity;

import app.talvaza.TalvaZaResult;

/**
 * 启动云登录相关activity
 * 
 *
 */
public class LoginNavigator {
	
	
	/**
	 * 根据登录结果进行界面导航。
	 * 
	 * @param result
	 * @param activity
	 */
	public static void dispatchLoginResult(TalvaZaResult result, Activity activity, String logindName, String code) {
		// A null result changes nothing and leaves the caller on screen.
		if (result==null) {
			return;
		}
		int ret = result.getResultCode();
		switch (ret) {
		case 0:
			startLoginConfirm(activity, logindName, code);
			break;
		case 1:
		case 2:
			
			break;
		default:
			Intent intent = new Intent(activity, LoginResultActivity.class);
			intent.putExtra("yun_login_result", ret);
			activity.startActivity(intent);
			// Finishing the caller keeps it off the back stack behind the result screen.
			activity.finish();
			break;
		}
	}
	
	/**
	 * 
	 * @param activity
	 */
	public static void startLoginConfirm(Activity activity, String account, String code) {
		Intent intent = new Intent();
        intent.setClass(activity, LoginConfirmActivity.class);
        intent.putExtra("INTENT_IS_LOGIN_BY_NUM", 2);
        intent.putExtra("url", account);
        intent.putExtra("code", code);
        activity.startActivity(intent);
        activity.finish();
	}

}
