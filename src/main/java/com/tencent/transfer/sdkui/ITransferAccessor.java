/*
 * Entry contract for host apps: set up the SDK and its logging, check the new phone through a
 * listener, and open the transfer screens.
 */
package com.tencent.transfer.sdkui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public interface ITransferAccessor {
	
	void initSDK(Context context, boolean logEncrypt, boolean logEnable, boolean logWrite2Sdcard);

	void jumpToTransfer(Context context, String jumpToClassAfterTransferFinish, Bundle extraBundle);

	void checkNewPhone(Activity activity, String tip, int flag, boolean needRootFlag, INewPhoneCheckListener listener);
}
