/*
 * Lets worker threads take tasks and lets callers add or remove tasks.
 */
package sdk.transfer.callback;

public interface TaskScheduler {
    /**
     * 从等待队列中获取某种类型的任务.
     */
    Task pollTask(WorkerThread thread);

    /**
     * 在队列中添加一个新的任务.
     */
    TaskHandle addTask(Task task);

    /**
     * 从线程池中移除任务.
     */
    boolean removeTask(TaskHandle handle);
}
