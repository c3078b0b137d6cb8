/*
 * Callbacks a scheduler fires when a task is added, when one is removed, and when its queues go
 * idle.
 */
package sdk.transfer.callback;

public interface TaskEvents {
    void onIdle();

    /**
     * 新增任务事件.
     */
    void onTaskAdded(TaskHandle handle);

    /**
     * 从线程池中移除任务事件.
     */
    void onTaskRemoved(TaskHandle handle);
}
