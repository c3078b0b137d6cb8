/*
 * Sends the pending QQ login payload through QQLoginTask.sendResult, or an empty string when the
 * payload is absent or not a String, then marks the activity RESULT_OK and finishes it.
 */
package app.postlogin;

import android.app.Activity;

import app.ui.util.UiTaskManager;

import callback.ActivityCallback;

import com.tencent.belnonor.apps.startreceiver.tasks.QQLoginTask;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 将暂存的 QQ 登录信息通过 QQLoginTask 回传，然后返回OK并finish
 */
public class QQLoginResultTask implements ActivityCallback {

    private static final String TAG = "r";

    @Override
    public void run(final Activity targetActivity) {
        if (targetActivity == null || targetActivity.isFinishing()) {
            return;
        }
        FileLog.logInfo(TAG, "UITaskManager.REQUESTCODE_GET_QQ_LOGIN_INFORMATION");
        Object payload = UiTaskManager.getPayload();
        if (payload != null && payload instanceof String) {
            QQLoginTask.sendResult((String) UiTaskManager.getPayload());
            // Cleared only after a String payload is sent; a non-String payload is left in
            // UiTaskManager.
            UiTaskManager.clearPayload();
        } else {
            QQLoginTask.sendResult("");
        }
        targetActivity.setResult(Activity.RESULT_OK);
        targetActivity.finish();
    }

}
