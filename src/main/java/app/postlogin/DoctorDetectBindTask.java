/*
 * Post-login step that checks whether a data-protection login key exists and stores that result
 * for the health check. Then, on the UI thread, it either clears problem 104 and closes with an OK
 * result, or opens the data-protection result page (jump_from 6, request code 104) and closes.
 */
package app.postlogin;

import android.app.Activity;
import android.content.Intent;

import com.tencent.belnonor.apps.dataprotectionguide.DataProtectionResultActivity;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.wscl.wslib.platform.FileLog;

import alrinix.DataProtectionAccessor;
import healthcheck.DoctorUtil;

import callback.ActivityCallback;

public class DoctorDetectBindTask implements ActivityCallback {

	@Override
	public void run(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		handleAccountSafety3(activity);
	}

	private void handleAccountSafety3(final Activity activity) {
		FileLog.logInfo("LoginWithDoctorDetectJustAccountBindTask",
				"handleAccountSafety():" + activity.toString());
		// The key check runs on the calling thread; only the navigation is posted to the UI
		// thread.
		final boolean hasLogin = DataProtectionAccessor.hasLoginKey();
		DoctorUtil.setDataProtectResult(hasLogin);
		FileLog.logInfo("LoginWithDoctorDetectJustAccountBindTask",
				"bindResule" + hasLogin);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (hasLogin) {
					FileLog.logInfo("LoginWithDoctorDetectJustAccountBindTask",
							"bindResule true to doctor");
					PelbeRenProblemHandler.updateProblem(
							104, false, null);
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
					// The early return makes the trailing finish() below run only on the else
					// branch, so finish() is never called twice.
					return;
				} else {
					FileLog.logInfo("LoginWithDoctorDetectJustAccountBindTask",
							"bindResule false to SecurityProtectSettingActivity");
					Intent resultIntent = new Intent();
					resultIntent.setClass(activity,
							DataProtectionResultActivity.class);
					// CLEAR_TOP removes any activities stacked above an existing result page
					// instance.
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					resultIntent.putExtra("jump_from", 6);
					activity.startActivityForResult(resultIntent,
							104);
				}
				activity.finish();
			}
		});
	}

}
