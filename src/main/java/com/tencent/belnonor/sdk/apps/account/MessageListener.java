/*
 * Listener interface that is handed an Android Message through onMessage.
 */
package com.tencent.belnonor.sdk.apps.account;

import android.os.Message;

public interface MessageListener {
	public void onMessage(Message msg);
}
