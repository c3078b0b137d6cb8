/*
 * Reports the message-notification setting as pair 30714 on each run: 0 when N_B_S is true or
 * absent, because the default is true, and 1 when it is false.
 */
package app.startup.task;

import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

public class NotificationStatTask implements Runnable {

    @Override
    public void run() {
        // 上报 通知栏开启和关闭
        if (SharedPrefsSettings.getInstance().getBoolean("N_B_S", true)) {
            /******************** 消息通知当前开启情况 ********************/
            SoftUseUploadController.reportPair(30714, 0);
        } else {
            /******************** 消息通知当前关闭情况 ********************/
            SoftUseUploadController.reportPair(30714, 1);
        }
    }
}
