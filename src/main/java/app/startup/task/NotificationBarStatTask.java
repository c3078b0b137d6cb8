/*
 * Reports the notification-bar cleanup setting as pair 31109 each run: value 0 when N_B_CL is true
 * or never stored, since it defaults to true, and 1 when false.
 */
package app.startup.task;

import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

/**
 * 通知栏清理功能-当前是否是开启状况&&当前是否是关闭状况
 */
public class NotificationBarStatTask implements Runnable {

    @Override
    public void run() {

        /******************** 通知栏清理----当前是否在线清理 ********************/
        if (SharedPrefsSettings.getInstance().getBoolean("N_B_CL", true)) {
            SoftUseUploadController.reportPair(31109, 0);
        } else {
            SoftUseUploadController.reportPair(31109, 1);
        }
    }
}
