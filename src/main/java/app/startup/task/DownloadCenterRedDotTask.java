/*
 * Disables all activity aliases, then, if K_SC_R_F_D_S is set, reports 34843, clears it, stamps
 * the time and reports 35319 once if HAD_SET_DOWNLOAD_CENTER_RED_DOT was set.
 */
package app.startup.task;

import app.AppContext;
import app.report2.SoftUseUploadController;
import app.shortcut.ActivityAliasManager;
import prefs.SharedPrefsSettings;

public class DownloadCenterRedDotTask implements Runnable {
    @Override
    public void run() {
        // This runs on every startup, whether or not the flag is set.
        ActivityAliasManager.disableAllAliases(AppContext.context);

        //应用集更新红点上报
        if (SharedPrefsSettings.getInstance().getBoolean("K_SC_R_F_D_S", false)) {
            //进入下载中心
            SoftUseUploadController.reportCount(34843, false);
            // Clearing the flag right after reporting limits the 34843 report to once each time
            // the flag is set.
            SharedPrefsSettings.getInstance().putBoolean("K_SC_R_F_D_S", false);

            SharedPrefsSettings.getInstance().putLong("K_L_T_S_S_RD_F_D", System.currentTimeMillis());

            if (SharedPrefsSettings.getInstance().getBoolean("HAD_SET_DOWNLOAD_CENTER_RED_DOT", false)) {
                SharedPrefsSettings.getInstance().putBoolean("HAD_SET_DOWNLOAD_CENTER_RED_DOT", false);
                //上报用户通过点击桌面快捷方式进入下载中心(只上报一次)
                SoftUseUploadController.reportCount(35319, false);
            }
        }
    }
}
