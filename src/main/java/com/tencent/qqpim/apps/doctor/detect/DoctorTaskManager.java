/*
 * Runs a CheckController over a list of task ids that depends on the platform, and turns its
 * callbacks into CheckItems for the check2 listener. The item's score marks the kind: 2 for an
 * accepted task result, 3 for a processed or next task, 5 for the final exit. start must come
 * first, because until it runs the query methods return 0 or false and finish does nothing. Tasks
 * 10 and 8 get special handling: only the first of their results is passed on, and processing
 * either one records it as fixTaskId.
 */
package com.tencent.qqpim.apps.doctor.detect;

import android.app.Activity;

import com.tencent.qqpim.apps.doctor.check.CheckController;
import com.tencent.qqpim.apps.doctor.detect.check.CheckListener;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.doctor.model.CheckItem;
import com.tencent.qqpim.apps.smscleanup.cache.SmsCleanupHelper;
import app.ui.util.MiuiJumpUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

public class DoctorTaskManager implements CheckListener {

    private static final String TAG = DoctorTaskManager.class.getSimpleName();
    private final com.tencent.qqpim.apps.doctor.detect.check2.CheckListener listener;
    /**
     * Set to 10 and 8 only by the constructor. The getter returns this same list, so callers can
     * change it.
     */
    private ArrayList<Integer> selectedTaskIds = new ArrayList<Integer>();

    /**
     * Set by the first accepted result for task 10 or 8, and cleared again by resetState.
     */
    private boolean taskStarted = false;

    /**
     * The value -1 means neither task 8 nor task 10 has been processed since the last start.
     */
    private int fixTaskId = -1;

    /**
     * Cleared and refilled while holding the lock on CheckController.class. The same list object
     * is handed to every new CheckController.
     */
    private List<Integer> taskIdList = new ArrayList<Integer>();

    private CheckController taskRunner = null;

    private Activity activity;

    public DoctorTaskManager(Activity activity, com.tencent.qqpim.apps.doctor.detect.check2.CheckListener listener) {

        this.activity = activity;
        this.listener = listener;
        initSelectedTaskIds();
    }

    private void initSelectedTaskIds() {
        selectedTaskIds.clear();
        selectedTaskIds.add(10);
        selectedTaskIds.add(8);
    }

    public ArrayList<Integer> getSelectedTaskIds() {
        return selectedTaskIds;
    }

    private void resetState() {
        fixTaskId = -1;
        taskStarted = false;
        buildTaskIdList();
    }

    private void buildTaskIdList() {
        synchronized (CheckController.class) {
            taskIdList.clear();
            // When isMiuiVersion() is true the order is 2, 6, 10, 8; otherwise it is 11, 6, 4, 2,
            // 16, 10, 8.
            if (MiuiJumpUtil.isMiuiVersion()) {
                taskIdList.add(2);
                taskIdList.add(6);
                taskIdList.add(10);
                taskIdList.add(8);
            } else {
                taskIdList.add(11);
                taskIdList.add(6);
                taskIdList.add(4);
                taskIdList.add(2);
                taskIdList.add(16);
                taskIdList.add(10);
                taskIdList.add(8);
            }

        }
    }

    public void start() {
        // State is reset and the list is rebuilt before the controller is created, so the
        // controller always receives a fresh id list. Each call replaces the earlier controller
        // reference.
        resetState();
        taskRunner = new CheckController(activity, taskIdList, this);

        taskRunner.start();
    }

    @Override
    public void onTaskResult(CheckContext resultObject) {
        if (resultObject != null) {
            Logger.i(TAG, "beginExecTask() resultObject.taskId = " + resultObject.total);
            if (acceptTask(resultObject)) {
                Logger.i(TAG, "mTaskObserver taskid = " + resultObject.total);
                CheckItem item = new CheckItem();
                item.score = 2;
                item.detail = resultObject;
                // This changes the controller's own context object instead of a copy.
                item.detail.skipped = true;
                listener.accept(item);
            }
        }
    }

    @Override
    public void onTaskProcessed(CheckContext resultObject) {
        Logger.i(TAG, "singleTaskEnd()");
        if (resultObject != null) {
            // The fix id is recorded before the listener is called, so getFixTaskId already
            // reflects it during the callback.
            recordFixTask(resultObject.total);
            CheckItem item = new CheckItem();
            item.score = 3;
            item.detail = resultObject;
            listener.accept(item);
        }
    }

    @Override
    public void onNextTasks(CheckContext resultObject, List<Integer> nextTasks) {
        Logger.i(TAG, "allTaskEnd()");

        // Each next id becomes a new context with skipped false, max 0 and the controller's score
        // for that id. After these, one score-5 exit item is always sent, even when nextTasks is
        // null.
        if (nextTasks != null) {
            for (Integer integer : nextTasks) {
                CheckContext c = new CheckContext();
                c.total = integer;
                c.skipped = false;
                c.max = 0;
                if (taskRunner != null) {
                    c.current = taskRunner.scoreTask(integer);
                }
                CheckItem item = new CheckItem();
                item.score = 3;
                item.detail = c;
                listener.accept(item);

            }
        }
        CheckItem exitItem = new CheckItem();
        exitItem.score = 5;
        exitItem.detail = resultObject;
        listener.accept(exitItem);

    }

    public int getTaskResult(int taskId) {
        return taskRunner != null ? taskRunner.scoreTask(taskId) : 0;
    }

    public void finish(boolean useCache) {
        // Without a controller, the SMS stop flag is not set either.
        if (taskRunner != null) {
            taskRunner.stop();
            SmsCleanupHelper.getInstance().setStopFlag(useCache);
        }
    }

    // 任务10和8只接受第一次，接受时把taskId置为0
    private boolean acceptTask(CheckContext resultObject) {
        // Example: after start, a result for 10 is accepted and its total is rewritten to 0, and a
        // later result for 8 is rejected. Results for any other id are always accepted.
        boolean rs = true;
        if (resultObject.total == 10
                || resultObject.total == 8) {
            rs = !taskStarted;
            if (!taskStarted) {
                resultObject.total = 0;
                taskStarted = true;
            }
        }
        return rs;
    }

    public int getFixTaskId() {
        return fixTaskId;
    }


    private void recordFixTask(int taskId) {
        // Ids other than 8 and 10 leave the last recorded value unchanged.
        switch (taskId) {
            case 8:
                fixTaskId = 8;
                break;
            case 10:
                fixTaskId = 10;
                break;
        }
    }

    public void clearSelection() {
        // The next start rebuilds taskIdList, but selectedTaskIds stays empty because only the
        // constructor fills it.
        selectedTaskIds.clear();
        synchronized (CheckController.class) {
            taskIdList.clear();
        }
        finish(true);

    }

    /**
     * 获取任务得分
     */
    public int getTaskResultOrZero(int taskId) {
        // Behaves exactly like getTaskResult.
        return taskRunner == null ? 0 : taskRunner.scoreTask(taskId);
    }

    /**
     * 通知检查控制器执行指定任务的动作
     */
    public void updateTaskState(int taskId, int score) {
        if (taskRunner != null) {
            taskRunner.executeTaskAction(taskId, score);
        }
    }

    /**
     * 返回检查控制器是否继续检查
     */
    public boolean hasPendingTasks() {
        // Returns false until start has created a controller.
        return taskRunner == null ? false : taskRunner.isContinueCheck();
    }
}
