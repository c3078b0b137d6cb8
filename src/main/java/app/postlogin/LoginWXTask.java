/*
 * Post-login step that sends the String payload held by the UI task manager to WXLoginTask, or an
 * empty string if there is none. It clears a payload once sent and closes the activity with an OK
 * result.
 */
package app.postlogin;

import app.ui.util.UiTaskManager;

import android.app.Activity;

import com.tencent.belnonor.apps.startreceiver.tasks.WXLoginTask;
import com.tencent.wscl.wslib.platform.FileLog;

import callback.ActivityCallback;

public final class LoginWXTask implements ActivityCallback{

    @Override
    public void run(Activity activity) {
        // When the activity is null or finishing, it returns without sending any result at all.
        if (activity == null || activity.isFinishing()) return;

        FileLog.logInfo("LoginWXWithGetLoginInfoTask", "LoginWXWithGetLoginInfoTask run");

		Object payloadObject = UiTaskManager.getPayload();
		if (payloadObject != null && payloadObject instanceof String) {
			String wxScode = (String) UiTaskManager.getPayload();
			FileLog.logInfo("LoginWXWithGetLoginInfoTask", "LoginWXWithGetLoginInfoTask: session = " + wxScode);
			WXLoginTask.sendResult(wxScode);
			UiTaskManager.clearPayload();
		} else {
			WXLoginTask.sendResult("");
		}

		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

}
