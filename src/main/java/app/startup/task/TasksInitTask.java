/*
 * Background startup task that logs a run marker, then has NotificationChannelHelper report
 * notification permissions.
 */
package app.startup.task;

import com.tencent.belnonor.apps.startreceiver.tasks.NotificationChannelHelper;
import com.tencent.wscl.wslib.platform.FileLog;

public class TasksInitTask implements Runnable {
    private static final String TAG = "q";

    @Override
    public void run() {
        FileLog.logInfo(TAG, "run");
        NotificationChannelHelper.reportNotificationPermissions();
    }
}
