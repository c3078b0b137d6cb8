/*
 * Implements the host-facing entry points by handing each call to the transfer framework. initSDK
 * sets up the background service logic and logging, and registers the usage-report observer.
 * checkNewPhone and jumpToTransfer go straight to NewPhoneCheckAccessor and do not touch that
 * setup.
 */
package com.tencent.transfer.sdkui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.tencent.transfer.apps.newphone.logic.INewPhoneCheckCallback;
import com.tencent.transfer.logic.LogicFactory;
import com.tencent.transfer.sdk.access.IBackgroundServiceLogic;
import com.tencent.transfer.sdk.access.NewPhoneCheckAccessor;
import com.tencent.transferqqpim.sdk.softuseinfoupload.ObterelReportObserverByIntentService;
import com.tencent.transferqqpim.sdk.softuseinfoupload.controllers.ObteRelUsageController;
import com.tencent.transferqqpim.sdk.utils.log.Plog;

public class TransferAccessor implements ITransferAccessor {
	
	private static final String TAG = TransferAccessor.class.getSimpleName();
	
	public TransferAccessor() {
		Plog.i(TAG, "TransferAccessor()");
	}
	
	@Override
	public void initSDK(Context context, boolean logEncrypt, boolean logEnable, boolean logWrite2Sdcard) { 
		IBackgroundServiceLogic backgroundServiceLogic = LogicFactory.getInstance().getBackgroundServiceLogic();
		// Passes the application context rather than the caller's context, and only the
		// log-encryption flag; the other two log flags go to setLog below.
		backgroundServiceLogic.initForSdk(context.getApplicationContext(), logEncrypt);


		// The path is fixed under external storage and ends in a slash, whatever flags the caller
		// passes.
		String transferLogDir = Environment.getExternalStorageDirectory() + "/tencent/transfer/sdkdemo/log/";
		Plog.i(TAG, "transferLogDir = " + transferLogDir);
		backgroundServiceLogic.setLog(logEnable, logWrite2Sdcard, transferLogDir, true);

		
		///软件安装信息上传观察者
		ObteRelUsageController.reg(new ObterelReportObserverByIntentService());
	}
	
	@Override
	public void checkNewPhone(Activity sourceActivity, String serviceNameStr, int flag, final boolean needRootFlag, final INewPhoneCheckListener listener) {
		// Adapts the framework callback to the caller's listener: isSucc arrives as
		// needShowChooseUI, errorCode is passed unchanged, and a null listener drops the result.
		NewPhoneCheckAccessor.checkNewPhone(sourceActivity, serviceNameStr, flag, needRootFlag, new INewPhoneCheckCallback() {
			@Override
			public void onResult(boolean isSucc, final int errorCode) {
				if (listener != null) {
					listener.onResult(isSucc, errorCode);
				}
			}
		});
	}

	@Override
	public void jumpToTransfer(Context sourceContext, String jumpToClassAfterTransferFinish, Bundle extraBundle) {
		NewPhoneCheckAccessor.jumpToChooseActivity(sourceContext, jumpToClassAfterTransferFinish, extraBundle);
	}
	
}
