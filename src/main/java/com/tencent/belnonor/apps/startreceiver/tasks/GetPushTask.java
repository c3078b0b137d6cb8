/*
 * Requests push content through BackgroundServiceClient only when three conditions hold. The app's
 * own package must be in the background, more than two days must have passed since a time stored
 * in SharedPrefsSettings, and FlowControl must report that the night window is not active.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.belnonor.sdk.softuseinfoupload.flowcontrol.FlowControl;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ProcessUtils;

import app.AppContext;
import prefs.SharedPrefsSettings;

public class GetPushTask extends BgTaskBase {

	private static final String TAG = "GetPushTask";

	/**
	 * Two days in milliseconds: 2*24*60*60*1000 = 172,800,000. The l suffix makes the product a
	 * long.
	 */
	private static final long TIME_INTERVAL = 2 * 24 * 60 * 60 * 1000l;

	public GetPushTask(int taskType, Object param) {
		super(taskType, param);
	}

	@Override
	public void run() {
		boolean isBackRunningTime = isRunningInBackgroundAndBigger48();
		// The background and elapsed-time check runs first; the night-window test only decides
		// whether that passing result leads to the push request.
		if (isBackRunningTime && (!FlowControl.isInNightWindow())) {
			BackgroundServiceClient.getInstance().getPushV32();
		}
	}
	private boolean isRunningInBackgroundAndBigger48() {
	    String packageName = AppContext.context.getPackageName();
		FileLog.logDebug(TAG, "packageName = " + packageName);
		boolean isBackRunning = ProcessUtils.isPackageInBackground(packageName);
		if (isBackRunning) {
			FileLog.logDebug(TAG, "isAppRunningInBackground YES");
			// If the key was never stored, the default 0 makes the elapsed time equal the current
			// epoch millis, far above the interval, so the check passes.
			long startTime = SharedPrefsSettings.getInstance()
					.getLong("U_A_I_T_A_T_E", 0L);
			// The comparison is strictly greater, so exactly 172,800,000 ms elapsed still returns
			// false.
			if ((System.currentTimeMillis() - startTime) > TIME_INTERVAL) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean canDiscardIfHaveTaskWaitingForRun() {
		return true;
	}
}
