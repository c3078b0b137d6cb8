/*
 * Runs a list of DskTask objects strictly one after another. start launches the first task, and
 * runNext, called by the engine after each result, launches the next. Task callbacks arrive
 * through DskTaskListener and are forwarded to a TaskCallback, with id 0 marking the start and end
 * of the whole list.
 */
package doctor.engine2;

import com.tencent.wscl.wslib.platform.FileLog;

import app.pelberen.task.DskTask;
import app.pelberen.task.DskTaskListener;

import java.util.List;

final class DoctorExecutor implements DskTaskListener {
    /**
     * -1 means nothing has been launched yet; runNext pre-increments, so its first call runs index
     * 0.
     */
    private int curTaskQueueIndex = -1;
    private List<DskTask> tasks;
    private TaskCallback callback;


    DoctorExecutor(TaskCallback callback) {
        this.callback = callback;
    }


    void setTasks(List<DskTask> tasks) {
        this.tasks = tasks;
        curTaskQueueIndex = -1;
    }


    void start() {
        if (tasks == null || tasks.size() <= 0) {
            if (callback != null) {
                callback.onTaskEnd(0, 1, null);
            }

            return;
        }

        if (callback != null) {
            callback.onTaskStart(0);
        }

        runNext();
    }


    void runNext() {
        if (tasks == null) {
            return;
        }

        // An index equal to the size means every task has been launched. For example, with 3 tasks
        // the fourth call sees 3 and reports onTaskEnd(0, 0, null).
        ++curTaskQueueIndex;
        if (curTaskQueueIndex < 0
                || curTaskQueueIndex >= tasks.size()) {
            // 记录控制台
            FileLog.logInfo("PelbeRenExecutor","curTaskQueueIndex = " + curTaskQueueIndex);

            if (callback != null) {
                callback.onTaskEnd(0, 0, null);
            }

            return;
        }

        DskTask curTask = tasks.get(curTaskQueueIndex);
        // A null entry returns without any callback, so nothing calls runNext again for this list.
        if (curTask == null) {
            return;
        }

        // 记录控制台
        FileLog.logInfo("PelbeRenExecutor","dsk doctor taskId : index = " + curTask.getTaskId() + " : " + curTaskQueueIndex);

        curTask.run2(this);
    }


    @Override
    public void onStart(int taskId) {
        // 记录控制台
        FileLog.logInfo("PelbeRenExecutor","dsk doctor taskId start = " + taskId);

        if (callback != null) {
            callback.onTaskStart(taskId);
        }
    }

    @Override
    public void onResult(int taskId, int retCode, Object param) {
        FileLog.logInfo("PelbeRenExecutor","dsk doctor taskId : retCode end = " + taskId + " : " + retCode);

        if (callback != null) {
            callback.onTaskEnd(taskId, retCode, param);
        }
    }
}
