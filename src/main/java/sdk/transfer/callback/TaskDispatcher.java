package sdk.transfer.callback;

/**
 * The handles returned here identify tasks for later replaceTask and cancelTask calls.
 */
public interface TaskDispatcher {
    /**
     * 任务分发.
     *
     * @param task the task to be submitted.
     */
    TaskHandle dispatch(Task task);

    /**
     * 替换任务. 用新任务取代原有任务.
     *
     * @param handle the existing task to be replaced.
     * @param task the new task to replace the old one.
     */
    TaskHandle replaceTask(TaskHandle handle, Task task);

    /**
     * 取消任务.
     */
    boolean cancelTask(TaskHandle handle);
}
