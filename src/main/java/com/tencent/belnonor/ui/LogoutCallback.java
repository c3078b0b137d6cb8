/*
 * Forwards a logout result straight to LogoutActivity.doLogout.
 */
package com.tencent.belnonor.ui;

import app.callback2.BooleanCallback;

public class LogoutCallback implements BooleanCallback {
	@Override
	public void onResult(boolean result) {
		LogoutActivity.doLogout(result);
	}
}
