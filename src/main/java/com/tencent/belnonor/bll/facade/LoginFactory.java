/*
 * Hands callers a LoginService backed by a new LoginLogic that reports to the given handler.
 */
package com.tencent.belnonor.bll.facade;

import android.content.Context;
import android.os.Handler;

import com.tencent.belnonor.bll.account.LoginService;
import com.tencent.belnonor.bll.login.LoginLogic;

public class LoginFactory {


	public static LoginService create(Context context, Handler handler) {
		return new LoginLogic(context, handler);
	}
}
