/*
 * Subclass of ab_2 that also receives the Intent QQLoginManager.loginWithIntent builds.
 */
package com.tencent.belnonor.sdk.apps.account.qq;

import android.content.Intent;

import oicq.wlogin_sdk.request.ab_2;

public abstract class QQLoginIntentHandler extends ab_2 {
	
	public abstract void onLaunchIntent(Intent intent);

}
