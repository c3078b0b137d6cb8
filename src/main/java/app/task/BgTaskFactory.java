package app.task;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

import java.io.Serializable;

/**
 * Builds the result record of a background task.
 */
public final class BgTaskFactory {

    private BgTaskFactory() {
    }

    /**
     * The record carries the task's id and is stamped with the current time.
     */
    public static BgTaskResult create(BgTaskBase task, Serializable result, boolean success) {
        BgTaskResult taskResult = new BgTaskResult();
        taskResult.taskId = task.getTaskId();
        taskResult.result = result;
        taskResult.success = success;
        taskResult.timeStampMillis = System.currentTimeMillis();
        return taskResult;
    }
}
