/*
 * Post-login step that drops the current UI task, then closes the given activity with an OK
 * result, unless the activity is null or already finishing.
 */
package app.postlogin;

import app.ui.util.UiTaskManager;

import android.app.Activity;

import callback.ActivityCallback;

public class ClearLoginTask implements ActivityCallback {

    @Override
    public void run(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        UiTaskManager.removeCurrentTask();

        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

}
