/*
 * Post-login step that reads the local and server contact counts, logs both, and passes them to
 * the sync-init launcher before closing the activity.
 */
package app.postlogin;

import app.ui.util.SyncInitUtil;
import app.ui.util.UiTaskManager;

import android.app.Activity;

import account.login2.ContactRecordCounter;
import contact.vcard.ContactHelper;

import com.tencent.wscl.wslib.platform.FileLog;

import callback.ActivityCallback;

public class ContactCountCompareTask implements ActivityCallback {
    private static final String TAG = "c";

    @Override
    public void run(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        UiTaskManager.removeCurrentTask();
        int localNum = ContactHelper.getContactCount();
        int serverNum = ContactRecordCounter.getServerContactNum();
        // Writes for example "localNum : serverNum = 120 : 95" to the file log.
        FileLog.logError(TAG, "localNum : serverNum = " + localNum + " : " + serverNum);
        // 检测完毕，跳转到合适的页面
        SyncInitUtil.launchSyncInitDefault(localNum, serverNum, activity, false);
        activity.finish();
    }

}
