/*
 * Check with taskType 12 that sets skipped to RunningStateChecker.isRunning(), logging when it is
 * true. Its startResultActivity is empty, so this task never opens a screen.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.doctor.RunningStateChecker;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 检查运行状态
 */
public class DoctorRunningStateTask extends DoctorTask {

	private static String TAG = "CheckDoctorRunningStateTask";

	public DoctorRunningStateTask(Checker runnable) {
		super(runnable);
		this.taskType = 12;
	}

	@Override
	public CheckContext executeCheck() {

		final CheckContext result = new CheckContext();

		result.total = 12;
		result.max = 0;

		// The flag reflects only the isRunning() value at the moment of the check.
		if (RunningStateChecker.isRunning()) {
			Logger.d(TAG, "DoctorRunningState.isNeedStop()");
			result.skipped = true;
		} else {
			result.skipped = false;
		}

		return result;
	}

	@Override
	public void startResultActivity(Activity context, int requestCode) {

	}
}
