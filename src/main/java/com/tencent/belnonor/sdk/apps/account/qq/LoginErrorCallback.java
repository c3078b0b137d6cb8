/*
 * Extends s with a single abstract onError hook taking a return code.
 */
package com.tencent.belnonor.sdk.apps.account.qq;

import oicq.wlogin_sdk.request.s;

public abstract class LoginErrorCallback extends s {
	public abstract void onError(int ret);
}
