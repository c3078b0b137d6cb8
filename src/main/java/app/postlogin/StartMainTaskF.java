/*
 * Post-login step that starts the home activity from MiuiJumpUtil with CLEAR_TOP and finishes the
 * calling activity, skipping null or finishing activities.
 */
package app.postlogin;

import android.app.Activity;
import android.content.Intent;

import app.ui.util.MiuiJumpUtil;

import callback.ActivityCallback;

public class StartMainTaskF implements ActivityCallback {

	@Override
	public void run(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(activity, MiuiJumpUtil.getHomeActivityClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

}
