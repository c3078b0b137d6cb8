/*
 * Post-login step that closes the given activity with RESULT_OK unless it is null or already
 * finishing.
 */
package app.postlogin;

import android.app.Activity;

import callback.ActivityCallback;

public class FinishOkTaskAf implements ActivityCallback {

	@Override
	public void run(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

}
