/*
 * Post-login step that opens the home activity chosen by MiuiJumpUtil and closes the calling
 * activity; unlike the similar tasks, it sets no CLEAR_TOP flag.
 */
package app.postlogin;

import android.app.Activity;
import android.content.Intent;

import app.ui.util.MiuiJumpUtil;

import com.tencent.wscl.wslib.platform.FileLog;

import callback.ActivityCallback;

public class PelbeRenLoginTask implements ActivityCallback {

	@Override
	public void run(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		FileLog.logInfo("LoginWithPelbeRenLoginAndSync", "LoginWithPelbeRenLoginAndSync");
		Intent intent = new Intent();
		intent.setClass(activity, MiuiJumpUtil.getHomeActivityClass());
		activity.startActivity(intent);
		activity.finish();
	}
}
