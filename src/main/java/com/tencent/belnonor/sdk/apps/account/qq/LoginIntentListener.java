/*
 * Listener contract for an intent-based login, from start through a launched intent to success,
 * error, cancel, stop and finish.
 */
package com.tencent.belnonor.sdk.apps.account.qq;

import android.content.Intent;

public interface LoginIntentListener {
	
	void onStart();
	
	void onIntentLaunch(Intent i);
		
	void onSuccess(byte[] userInfo, String account);
	
	void onError(int ret);
	
	void onCancel();
	
	void onStop();
	
	void onFinish();
	
	
}
