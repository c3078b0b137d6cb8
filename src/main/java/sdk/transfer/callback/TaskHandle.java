/*
 * Wraps one task so that callers refer to it by handle.
 */
package sdk.transfer.callback;

/**
 * 任务句柄.
 */
public class TaskHandle {
    private Task task = null;

    private TaskHandle(Task task) {
        this.task = task;
    }

    public static TaskHandle of(Task task) {
        // Each call makes a new handle. Two handles for the same task are different objects that
        // return the same task.
        return new TaskHandle(task);
    }

    public Task getTask() {
        return task;
    }

}
