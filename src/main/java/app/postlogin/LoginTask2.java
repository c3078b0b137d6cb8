/*
 * Post-login step that forwards a String payload from the UI task manager to the login task with a
 * true flag, or an empty string with false when there is none. It then clears any sent payload and
 * closes the activity with an OK result.
 */
package app.postlogin;

import app.ui.util.UiTaskManager;

import android.app.Activity;

import com.tencent.belnonor.apps.startreceiver.tasks.LoginTask;

import callback.ActivityCallback;

public class LoginTask2 implements ActivityCallback {

	@Override
	public void run(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		Object payloadObject = UiTaskManager.getPayload();
		if (payloadObject != null && payloadObject instanceof String) {
			String wxScode = (String) UiTaskManager.getPayload();
			LoginTask.sendResult(wxScode, true);
			UiTaskManager.clearPayload();
		} else {
			LoginTask.sendResult("", false);
		}

		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

}
