/*
 * Post-login step that checks for a data-protection login key and stores the result for the health
 * check. On the UI thread it then opens either the doctor detection page (key present) or the
 * data-protection result page with jump_from 4 (key absent), and closes the calling activity.
 */
package app.postlogin;

import android.app.Activity;
import android.content.Intent;

import com.tencent.belnonor.apps.dataprotectionguide.DataProtectionResultActivity;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import alrinix.DataProtectionAccessor;
import healthcheck.DoctorUtil;

import callback.ActivityCallback;

public class DoctorDetectTask implements ActivityCallback {

	@Override
	public void run(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		handleAccountSafety2(activity);
	}
	
	private void handleAccountSafety2(final Activity activity) {
		FileLog.logInfo("LoginWithDoctorDetectJustAccountBindTask",
				"handleAccountSafety()");
		final boolean hasLogin = DataProtectionAccessor.hasLoginKey();
		DoctorUtil.setDataProtectResult(hasLogin);
		FileLog.logInfo("LoginWithDoctorDetectJustAccountBindTask",
				"bindResule false");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent resultIntent = new Intent();
				// The flag is set once before the branch, so both target pages are started with
				// CLEAR_TOP.
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (hasLogin) {
					FileLog.logInfo(
							"LoginWithDoctorDetectJustAccountBindTask",
							"bindResule true to doctor");
					resultIntent.setClass(activity,
							DoctorDetectNewActivity.class);
				} else {
					FileLog.logInfo(
							"LoginWithDoctorDetectJustAccountBindTask",
							"bindResule false to SecurityProtectSettingActivity");
					resultIntent.setClass(activity,
							DataProtectionResultActivity.class);
					resultIntent.putExtra("jump_from", 4);
				}

				// No setResult is made here, so whoever started this activity gets the default
				// canceled result.
				activity.startActivity(resultIntent);
				activity.finish();
			}
		});
	}
}
