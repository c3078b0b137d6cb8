/*
 * Abstract s subclass whose four hooks WtLoginManager calls during startQQLogin and handleIntent.
 */
package com.tencent.belnonor.sdk.apps.account.qq;

import android.content.Intent;

import oicq.wlogin_sdk.request.s;

public abstract class LoginCallbackAdapter extends s {
	
	public abstract void onFallback();
	
	public abstract void onIntent(Intent intent);

	public abstract void onError(int ret);
	
	public abstract void onStop();
	
}
