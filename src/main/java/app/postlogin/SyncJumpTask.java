/*
 * Post-login step that opens the home activity from MiuiJumpUtil carrying a new SyncTask under the
 * EXTRA_SERIALIZABLE key, then finishes the calling activity; no CLEAR_TOP flag is set.
 */
package app.postlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.ui.util.MiuiJumpUtil;

import com.tencent.belnonor.ui.newsync.syncmain.syncjumptask.SyncTask;
import com.tencent.wscl.wslib.platform.FileLog;

import callback.ActivityCallback;

public class SyncJumpTask implements ActivityCallback {
	private static final String TAG = "l";
	
	@Override
	public void run(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		FileLog.logInfo(TAG, "LoginWithDoctorDetectLoginAndSync");
		Intent resultIntent = new Intent();

		resultIntent.setClass(activity, MiuiJumpUtil.getHomeActivityClass());
		Bundle extraData = new Bundle();
		// The object is stored with putParcelable despite the key's name, so the receiver must
		// read it back as a Parcelable.
		extraData.putParcelable("EXTRA_SERIALIZABLE", new SyncTask());
		resultIntent.putExtras(extraData);

		activity.startActivity(resultIntent);
		activity.finish();
	}
}
