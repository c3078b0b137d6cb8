/*
 * Builds the DoctorTask for a task id and hands it the Checker it reports its check and repair
 * results to. Unlike HandlerFactory it ignores the device type, so an id yields the same task
 * class on every device. CheckController calls it each time it launches the next queued id,
 * passing its single shared callback, and keeps the task by id for executeTaskAction.
 */
package com.tencent.qqpim.apps.doctor.factory;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.task.AbnormalContactTask;
import com.tencent.qqpim.apps.doctor.task.AccountCheckTask;
import com.tencent.qqpim.apps.doctor.task.AccountProtectTask;
import com.tencent.qqpim.apps.doctor.task.ConfigCheckTask;
import com.tencent.qqpim.apps.doctor.task.ConfigFlagTask;
import com.tencent.qqpim.apps.doctor.task.ContactChangedDesktopTask;
import com.tencent.qqpim.apps.doctor.task.ContactChangedDetectTask;
import com.tencent.qqpim.apps.doctor.task.ContactPermissionGuideTask;
import com.tencent.qqpim.apps.doctor.task.ContactSyncDaysDesktopTask;
import com.tencent.qqpim.apps.doctor.task.DoctorDetectNewTask;
import com.tencent.qqpim.apps.doctor.task.DoctorRunningStateTask;
import com.tencent.qqpim.apps.doctor.task.DoctorTask;
import com.tencent.qqpim.apps.doctor.task.MergeContactDesktopTask;
import com.tencent.qqpim.apps.doctor.task.MergeContactDetectTask;
import com.tencent.qqpim.apps.doctor.task.SmsCleanupTask;
import com.tencent.qqpim.apps.doctor.task.SoftwareUpdateTask;
import com.tencent.qqpim.apps.doctor.task.SyncDaysDetectTask;

public class TaskFactory {
    /**
     * 按任务id创建任务, 未知的id返回 null
     */
    public static DoctorTask createTask(int taskId, Checker checker) {
        DoctorTask task = null;
        // CheckController adds the returned task to TaskRunner's list and its id lookup with no
        // null check, so an id without a case puts null in both.
        switch (taskId) {
            // Each branch passes the same checker, so every task type reports to one callback and
            // the controller's flow rules apply to all of them.
            case 1:
                task = new AccountCheckTask(checker);
                break;
            case 2:
                task = new AccountProtectTask(checker);
                break;
            case 3:
                task = new MergeContactDesktopTask(checker);
                break;
            case 4:
                task = new MergeContactDetectTask(checker);
                break;
            case 5:
                task = new DoctorDetectNewTask(checker);
                break;
            case 6:
                task = new SmsCleanupTask(checker);
                break;

            case 7:
                task = new ContactSyncDaysDesktopTask(checker);
                break;
            case 8:
                task = new SyncDaysDetectTask(checker);
                break;
            case 9:
                task = new ContactChangedDesktopTask(checker);
                break;
            case 10:
                task = new ContactChangedDetectTask(checker);
                break;
            case 11:
                task = new ContactPermissionGuideTask(checker);
                break;
            case 12:
                task = new DoctorRunningStateTask(checker);
                break;
            case 15:
                task = new ConfigFlagTask(checker);
                break;
            case 16:
                task = new ConfigCheckTask(checker);
                break;
            case 17:
                task = new AbnormalContactTask(checker);
                break;
            case 18 :
                task = new SoftwareUpdateTask(checker);
                break;
            // Ids 13 and 14, zero, negatives and anything above 18 end here and return null.
            default:
                break;
        }
        return task;
    }
}
