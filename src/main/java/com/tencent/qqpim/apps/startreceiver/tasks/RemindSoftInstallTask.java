/*
 * Shows a notice through NotificationScheduler, except on versions before Lollipop when this app's
 * own activity is already at the top of the task stack; in that case it only logs.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.alarm2.NotificationScheduler;

import java.util.List;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

/**
 * 应用已在栈顶时不显示通知，否则显示
 */
public class RemindSoftInstallTask extends BgTaskBase {
    private static final String TAG = RemindSoftInstallTask.class.getSimpleName();

    public RemindSoftInstallTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

    @Override
    public void run() {

        // From Lollipop on, getRunningTasks no longer reports other apps' tasks, so the
        // top-of-stack check is skipped and the notice is always shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //app getRunningTasks() still usable
            ActivityManager activityManager = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the single most recent task is requested. A null or empty result, or a null
            // topActivity, leaves topActivityPkg empty, which never equals the package name, so
            // the notice is shown.
            List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
            String topActivityPkg = "";
            if (taskInfos != null && taskInfos.size() > 0 && taskInfos.get(0).topActivity != null) {
                topActivityPkg = taskInfos.get(0).topActivity.getPackageName();
            }
            topActivityPkg = StringUtil.nullToEmpty(topActivityPkg);
            if (topActivityPkg.equals(AppContext.context.getPackageName())) {
                FileLog.logError(TAG, "已经在栈顶");
            } else {
                showNotification();
            }
        } else {
            showNotification();
        }
    }

    private void showNotification() {
        NotificationScheduler.showObterelNotice();
    }
}
