/*
 * Post-login step for phone login. It passes the session code held in the UI task payload to the
 * phone login task, or an empty string when no String payload is present, and then closes the
 * activity with an OK result.
 */
package app.postlogin;

import app.ui.util.UiTaskManager;

import android.app.Activity;

import com.tencent.belnonor.apps.startreceiver.tasks.PhoneLoginTask;
import com.tencent.wscl.wslib.platform.FileLog;

import callback.ActivityCallback;

public final class LoginPhoneTask implements ActivityCallback {

    @Override
    public void run(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        FileLog.logInfo("LoginPhoneWithGetLoginInfoTask", "LoginPhoneWithGetLoginInfoTask: run");
        Object payloadObject = UiTaskManager.getPayload();
        if (payloadObject != null && payloadObject instanceof String) {
            String wxScode = (String) UiTaskManager.getPayload();
            FileLog.logInfo("LoginPhoneWithGetLoginInfoTask", "LoginPhoneWithGetLoginInfoTask: session = " + wxScode);
            PhoneLoginTask.sendResult(wxScode);
            // The payload is cleared only after a String has been sent, so a payload of another
            // type stays in place.
            UiTaskManager.clearPayload();
        } else {
            PhoneLoginTask.sendResult("");
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}
