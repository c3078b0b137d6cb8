/*
 * Doctor check that sets skipped from ContactUtil.hasQualifiedContact(), timing the work with a
 * PerfTracker begin/report pair under one key. Its result action logs the fix through
 * DoctorLogReporter and then starts BradeFenHandleActivity for a result.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.doctor.DoctorLogReporter;
import com.tencent.belnonor.apps.bradefen.BradeFenHandleActivity;
import com.tencent.qqpim.perf.PerfTracker;
import com.tencent.belnonor.sdk.util.ContactUtil;
import com.tencent.wscl.wslib.platform.Logger;

public class AbnormalContactTask extends DoctorTask {
	public AbnormalContactTask(final Checker runnable) {
		super(runnable);
		// executeCheck copies this same value into result.total.
		this.taskType = 16;
	}

	@Override
	public CheckContext executeCheck() {
		
		PerfTracker.begin("doctor_detect_contact_exception");
		
		final CheckContext result = new CheckContext();
		result.total = 16;
		result.max = 0;

		// skipped ends up equal to hasQualifiedContact(); the if/else is the same as assigning it
		// directly.
		boolean needHandle = ContactUtil.hasQualifiedContact();
		if (!needHandle) {
			result.skipped = false;
		} else {
			result.skipped = true;
		}

		PerfTracker.report("doctor_detect_contact_exception", 30689, false, null);
		
		return result;
	}

	@Override
	public void startResultActivity(final Activity context,
			final int requestCode) {
		Logger.d("CheckHasAbnormalContact4DetectTask",
				"action to exception-contct-activity");
        // Logged before the launch, with the same 16 used as taskType.
        DoctorLogReporter.reportFixResult(16);
		Intent intent = new Intent(context, BradeFenHandleActivity.class);
		intent.putExtra("JUMP_From_DETECT_ACTIVITY", true);
		// requestCode is passed through, so the calling activity's onActivityResult receives the
		// outcome.
		context.startActivityForResult(intent, requestCode);
	}
}
