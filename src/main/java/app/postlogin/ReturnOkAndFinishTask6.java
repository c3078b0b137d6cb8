/*
 * Skips a null or finishing activity; otherwise RESULT_OK is set before finish, so the launching
 * activity receives OK.
 */
package app.postlogin;

import android.app.Activity;

import callback.ActivityCallback;

/**
 * 登录成功后返回OK并finish
 */
public class ReturnOkAndFinishTask6 implements ActivityCallback {

    @Override
    public void run(Activity targetActivity) {
        if (targetActivity == null || targetActivity.isFinishing()) {
            return;
        }
        targetActivity.setResult(Activity.RESULT_OK);
        targetActivity.finish();
    }

}
