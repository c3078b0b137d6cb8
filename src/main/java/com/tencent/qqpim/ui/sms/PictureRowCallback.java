/*
 * Lets a picture row receive a TransferResult and signal that it is ready.
 */
package com.tencent.qqpim.ui.sms;

import com.tencent.qqpim.transfer.logic.TransferResult;

public interface PictureRowCallback {
	
	public void setCallback(TransferResult result);
	
	public void onReady();
}
