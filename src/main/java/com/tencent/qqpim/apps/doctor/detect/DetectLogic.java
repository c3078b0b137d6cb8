/*
 * Runs a fixed sequence of DoctorTasks on the thread pool, and every task reports back through the
 * shared resultHandler. The handler's repair method sorts each returned CheckContext by its total
 * and passes it to handleCheckResult. handleCheckResult decides whether the runner should continue
 * with NEXT or halt with STOP, and wraps results for the listener in a CheckItem whose score
 * carries the message kind.
 */
package com.tencent.qqpim.apps.doctor.detect;

import com.tencent.qqpim.apps.doctor.check2.CheckListener;
import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.factory.TaskFactory;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.doctor.model.CheckItem;
import com.tencent.qqpim.apps.doctor.model.CheckRequest;
import com.tencent.qqpim.apps.doctor.model.FlowControl;
import com.tencent.qqpim.apps.doctor.task.DoctorTask;
import com.tencent.qqpim.apps.doctor.task.TaskRunner;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.wscl.wslib.platform.Logger;
import app.ui.util.MiuiJumpUtil;

import java.util.ArrayList;

public class DetectLogic {
    private final CheckListener listener;
    private final TaskRunner animRunner;
    /**
     * The list is created lazily and reused. Because buildTaskList only appends, each detect2 call
     * adds a full new set of tasks unless clearTasks has been called in between.
     */
    private ArrayList<DoctorTask> taskList = null;

    public DetectLogic(CheckListener listener) {
        this.listener = listener;
        animRunner = new TaskRunner();
    }

    /**
     * The list is built on the calling thread, and only runTasks is posted to the pool.
     */
    public void detect2() {
        buildTaskList();
        ThreadPoolManager.getInstance().postNormal(new Runnable() {

            @Override
            public void run() {
                Logger.i("DetecLogicForAnim", "detect() run()");
                // A null or empty list posts a job that does nothing.
                if (taskList != null && taskList.size() > 0) {
                    Logger.i("DetecLogicForAnim", "detect()");
                    animRunner.runTasks(taskList);
                }

            }
        });
    }

    private void buildTaskList() {
        if (taskList == null) {
            taskList = new ArrayList<DoctorTask>();
        }
        // Order matters: tasks 12, 1, 7 and 9 always run first, and task 5 always runs last. Task
        // 5 is the one repair maps to the end message.
        taskList.add(TaskFactory.createTask(12, resultHandler));
        taskList.add(TaskFactory.createTask(1, resultHandler));
        taskList.add(TaskFactory.createTask(7, resultHandler));
        taskList.add(TaskFactory.createTask(9, resultHandler));
        // Tasks 11, 3 and 15 are added only when isMiuiVersion() returns false.
        if (!MiuiJumpUtil.isMiuiVersion()) {
            Logger.i("DetecLogicForAnim", "not MiUIRom");
            taskList.add(TaskFactory.createTask(11, resultHandler));
            taskList.add(TaskFactory.createTask(3, resultHandler));
            taskList.add(TaskFactory.createTask(15, resultHandler));
        } else {
            Logger.i("DetecLogicForAnim", "MiUIRom");
        }

        taskList.add(TaskFactory.createTask(5, resultHandler));
    }

    public void clearTasks() {
        if (taskList != null) {
            taskList.clear();
        }
    }

    private final Checker resultHandler = new Checker() {

        @Override
        public FlowControl repair(CheckRequest request) {
            // A missing context returns null instead of a FlowControl value.
            if (request.context == null) return null;
            FlowControl flow;
            CheckContext result = request.context;
            // Ids 1, 3, 7, 9, 11, 12 and 15 use flag 1 and id 5 uses flag 2. Any other id stops
            // the run without notifying the listener.
            switch (request.context.total) {
                case 1:
                case 3:
                case 7:
                case 9:
                case 11:
                case 12:
                case 15:
                    Logger.i("DetecLogicForAnim", "result.taskId=" + result.total);
                    flow = handleCheckResult(result, 1);
                    break;
                case 5:
                    Logger.i("DetecLogicForAnim", "result.taskId=CHECK_HAS_SMS_TO_CLEAN_4_DESTOP");
                    flow = handleCheckResult(result, 2);
                    break;
                default:
                    flow = FlowControl.STOP;
                    break;
            }

            return flow;
        }

        @Override
        public FlowControl check(CheckRequest request) {

            // The check step never blocks: it always moves on to repair.
            return FlowControl.NEXT;
        }

    };

    // taskFlag: 1 = 动画中断消息, 2 = 动画结束消息
    private FlowControl handleCheckResult(CheckContext result, int taskFlag) {
        Logger.i("DetecLogicForAnim", "handleCheckResult()");
        FlowControl statusCode = FlowControl.STOP;

        // Example: task 7 with max 0 and skipped false returns NEXT without notifying. Task 7 with
        // max 3 returns STOP and sends the listener a CheckItem with score 1.
        if (result.max == 0) {
            Logger.i("DetecLogicForAnim", "handleCheckResult() TaskStatusCode.NEXT");
            if (taskFlag == 1) {
                Logger.i("DetecLogicForAnim", "DOCTOR_ANIM_MESSAGE_INTERRUPT");
                // A skipped result under flag 1 is counted, stops the run and notifies the
                // listener.
                if (result.skipped) {
                    Logger.i("DetecLogicForAnim",
                            "DOCTOR_ANIM_MESSAGE_INTERRUPT taskId = " + result.total);
                    reportTaskInterrupt(result);
                    statusCode = FlowControl.STOP;
                    notifyListener(result, taskFlag);
                } else {

                    // This is the only path that returns NEXT.
                    statusCode = FlowControl.NEXT;
                }
            } else if (taskFlag == 2) {
                Logger.i("DetecLogicForAnim", "DOCTOR_ANIM_MESSAGE_SUCCESS_OVER");
                // Flag 2 notifies the listener and returns the initial STOP, which ends the run
                // after the last task.
                notifyListener(result, taskFlag);

            }

        } else {
            statusCode = FlowControl.STOP;
            notifyListener(result, taskFlag);
        }
        return statusCode;
    }

    private void reportTaskInterrupt(CheckContext result) {
        // Id 15 has no counter here, so a skipped task 15 still stops the run and notifies the
        // listener but records no count.
        switch (result.total) {
            case 1:
                PerfStatsDelegate.recordCount(30540);
                break;
            case 3:
                PerfStatsDelegate.recordCount(30543);
                break;
            case 7:
                PerfStatsDelegate.recordCount(30542);
                break;
            case 9:
                PerfStatsDelegate.recordCount(30541);
                break;
            case 11:
                PerfStatsDelegate.recordCount(30609);
                break;
            case 12:
                PerfStatsDelegate.recordCount(30610);
                break;
        }
    }

    private void notifyListener(CheckContext result, int taskFlag) {
        if (listener != null) {
            CheckItem resultObject = new CheckItem();
            // The score field carries taskFlag (1 or 2). The detail is the handler's own context
            // object, not a copy.
            resultObject.score = taskFlag;
            resultObject.detail = result;
            listener.accept(resultObject);
        }
    }
}
