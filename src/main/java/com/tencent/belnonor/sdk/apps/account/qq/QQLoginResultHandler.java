/*
 * Subclass of ab_2 whose onResult QQLoginModel.login calls with immediate failure codes.
 */
package com.tencent.belnonor.sdk.apps.account.qq;

import oicq.wlogin_sdk.request.ab_2;

public abstract class QQLoginResultHandler extends ab_2 {

	public abstract void onResult(int permission);

}
