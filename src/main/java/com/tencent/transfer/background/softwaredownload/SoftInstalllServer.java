/*
 * Runs queued soft-install report tasks in the background and stops itself once the app has exited
 * and the queue is done. Each message with what 8208 carries a task object whose operation is
 * copied into a new report task, which is then queued on one shared task manager. APP_START and
 * APP_EXIT only toggle the exit flag, which both the message handler and the manager's finish
 * callback check before calling finish.
 */
package com.tencent.transfer.background.softwaredownload;

import android.os.Message;

import com.tencent.transfer.background.softwaredownload.download.object.SoftInstallReportOperateTaskObject;
import com.tencent.transfer.background.task.SoftInstallReportServiceTask;
import com.tencent.transfer.background.task.SoftInstallReportServiceTask.OPERATE;
import com.tencent.transfer.background.task.TaskManager;
import com.tencent.transfer.background.task.TaskManager.ITaskManagerListener;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackgroundService;

public class SoftInstalllServer extends BaseBackgroundService {

    private final static String TAG = "ObteRelUsageUploadServer";

    private TaskManager mTaskManager;

    /**
     * Set by APP_EXIT and cleared by APP_START; it decides whether finishing the tasks also ends
     * the service.
     */
    boolean mIsAppExit;

    /**
     * Tasks already running still complete after an exit; shutdown waits for this callback.
     */
    private final ITaskManagerListener mITaskManagerListener = new ITaskManagerListener() {

        @Override
        public void onTaskRunFinish() {
            if (mIsAppExit) {
                finish();
            }
        }
    };

    @Override
    public void handleMessage(Message msg) {
        // 8208: soft install report operation message
        if (msg != null && msg.what == 8208) {
            LogUtil.i(TAG, "handleForegroundMessage() msg = " + msg.arg1);
            // Created on the first message only, so the listener is registered once and later
            // messages share one queue.
            if (mTaskManager == null) {
                mTaskManager = new TaskManager();
                mTaskManager.registerListener(mITaskManagerListener);
            }
            SoftInstallReportOperateTaskObject taskObj = null;
            // A failed cast leaves taskObj null, so the message is ignored.
            try {
                taskObj = (SoftInstallReportOperateTaskObject)msg.obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (taskObj != null && taskObj.getmOperate() != null) {
                SoftInstallReportServiceTask task = new SoftInstallReportServiceTask();
                switch (taskObj.getmOperate()) {
                    case ADD: {
                        task.setmOperate(OPERATE.ADD);
                        break;
                    }
                    case CHECK:
                        task.setmOperate(OPERATE.CHECK);
                        break;
                    case APP_START:
                        mIsAppExit = false;
                        break;
                    case APP_EXIT:
                        mIsAppExit = true;
                        // If the queue is already idle, no finish callback may come, so the
                        // service finishes here.
                        if (mTaskManager != null && mTaskManager.isFinish()) {
                            finish();
                        }
                        break;
                    default:
                        break;
                }
                // This runs for every operation, including APP_START and APP_EXIT, whose task gets
                // no operation set.
                task.setData(taskObj.getEntity());
                mTaskManager.addTask(task);
            }
        }
    }
}
