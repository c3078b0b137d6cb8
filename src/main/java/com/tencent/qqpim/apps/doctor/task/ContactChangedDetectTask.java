/*
 * Detect-screen check that keeps the contact count delta in result.current, sets skipped true when
 * it is nonzero, and times the work with PerfTracker. Its result action first marks UITaskManager
 * task 22. For a logged-in user it then sets the network-ready flag and opens the home activity;
 * otherwise it opens the login intent. Both paths use startActivityForResult, so the caller gets
 * the outcome.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.doctor.util.DoctorUtil;
import com.tencent.qqpim.perf.PerfTracker;
import com.tencent.belnonor.ui.account.AccountIntents;
import com.tencent.qqpim.ui.controller.MainUiState;
import app.ui.util.MiuiJumpUtil;
import com.tencent.qqpim.ui.util.UITaskManager;
import com.tencent.belnonor.sdk.apps.account.AccountInfoImpl;
import com.tencent.wscl.wslib.platform.Logger;

public class ContactChangedDetectTask extends DoctorTask {
	
	private static final String LOG_TAG = ContactChangedDetectTask.class
			.getSimpleName();

	public ContactChangedDetectTask(final Checker runnable) {
		super(runnable);
		this.taskType = 10;
	}

	@Override
	public CheckContext executeCheck() {
		
		PerfTracker.begin("doctor_detect_contact_change_scan");
		
		final CheckContext result = new CheckContext();
        result.total = 10;
        result.max = 0;

        // Any nonzero delta, negative included, takes the true branch.
        result.current = DoctorUtil.getContactCountDelta();

        if (result.current == 0) {
        	Logger.i(LOG_TAG,
                    "CheckContactChanged4DetectTask needHandle = false");
        	result.skipped = false;
        } else {
        	Logger.i(LOG_TAG,
                    "CheckContactChanged4DetectTask needHandle = true");
        	result.skipped = true;
        }
        
        // The timing runs from the begin call at the top to here, so it covers reading the delta
        // and building the result.
        PerfTracker.report("doctor_detect_contact_change_scan", 30597, true, "BelnoNor_App_Inner_Check_Contact_Change_Performance");
        
        return result;
	}

	@Override
	public void startResultActivity(final Activity context,
			final int requestCode) {

		// Set before either intent is built, so it is in place whichever screen opens.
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
