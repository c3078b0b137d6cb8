/*
 * Detect-screen version of the sync-days check: skipped is true when the whole days since the last
 * sync exceed the configured day count from DoctorConfigDAL, with no override for an empty contact
 * list. The result action matches ContactChangedDetectTask: it sets UITaskManager task 22, then
 * opens either the home activity, after setting the network-ready flag for a logged-in user, or
 * the login intent, for a result.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.config.DoctorConfigDAL;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.doctor.util.DoctorUtil;
import com.tencent.belnonor.sdk.apps.account.AccountInfoImpl;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.belnonor.ui.account.AccountIntents;
import com.tencent.qqpim.ui.controller.MainUiState;
import app.ui.util.MiuiJumpUtil;
import com.tencent.qqpim.ui.util.UITaskManager;

public class SyncDaysDetectTask extends DoctorTask {

	public SyncDaysDetectTask(final Checker runnable) {
		super(runnable);
		this.taskType = 8;
	}

	@Override
	public CheckContext executeCheck() {
		final CheckContext result = new CheckContext();
        result.total = 8;
        result.max = 0;

        int days = DoctorUtil.daysSinceLastSync();
        // Read at every check, so the time-window rule in getConfigDaysMillis is applied to the
        // current time. A stored 604,800 yields 7, and truncating division drops any fraction of a
        // day.
        int configDays = (int) (DoctorConfigDAL.getInstance().getConfigDaysMillis() / (1000 * 60 * 60 * 24));
        Logger.i("CheckDaysIsBiggThan7SinceLastSync4DetectTask", "days = " + days);
        Logger.i("CheckDaysIsBiggThan7SinceLastSync4DetectTask", "configDays = " + configDays);
        
        // Strictly greater: with configDays 7, 8 days gives true and exactly 7 gives false.
        if (days > configDays) {
        	Logger.d("CheckDaysIsBiggThan7SinceLastSync4DetectTask",
                    "CheckDaysIsBiggThan7SinceLastSync4DetectTask needHandle = true");
        	result.skipped = true;
        } else {
        	Logger.d("CheckDaysIsBiggThan7SinceLastSync4DetectTask",
                    "CheckDaysIsBiggThan7SinceLastSync4DetectTask needHandle = false");
        	result.skipped = false;
        }
        
        return result;
	}

	@Override
	public void startResultActivity(final Activity context,
			final int requestCode) {

		// Set before either intent is built, so it applies whichever screen opens.
		UITaskManager.setTask(22);

		Intent intent = null;
		if (AccountInfoImpl.getInstance().isLogined()) {
			// Only on the logged-in path; the login path leaves this flag untouched.
			MainUiState.setNetworkReady(true);
			intent = new Intent(context, MiuiJumpUtil.getHomeActivityClass());
		} else {
			intent = AccountIntents.loginIntentNoJump(context);
		}
		context.startActivityForResult(intent, requestCode);

	}
}
