/*
 * Callback interface that receives an Android Message through onCallback.
 */
package com.tencent.belnonor.sdk.apps.account;

import android.os.Message;

public interface MessageCallback {

	/**
	 * 回调
	 * 
	 * @param msg
	 */
	public void onCallback(Message msg);

}
