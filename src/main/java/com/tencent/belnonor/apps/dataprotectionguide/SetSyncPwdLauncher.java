/*
 * Callback that takes a live activity, opens the sync-password screen and then finishes that
 * activity.
 */
package com.tencent.belnonor.apps.dataprotectionguide;

import android.app.Activity;
import android.content.Intent;

import callback.ActivityCallback;
import com.tencent.belnonor.apps.dataprotectionguide.views.SetSyncPwdActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import login.LoginHelper;

public class SetSyncPwdLauncher implements ActivityCallback {

	public static final String TAG = "a";
	@Override
	public void run(Activity activity) {
		// A null or finishing activity can't start another, so the call returns without doing
		// anything.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		FileLog.logInfo(TAG, "activity:"+ activity.getClass().getSimpleName());
		Intent intent = new Intent(activity, SetSyncPwdActivity.class);
		// If a SetSyncPwdActivity is already in the task, CLEAR_TOP finishes it and everything
		// above it before the new one starts.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			activity.startActivity(intent);
		} catch (Exception e) {
			FileLog.logError(TAG, e.getMessage());
		}

		// This runs even when the launch threw, so the caller is always closed.
		activity.finish();
	}

}
