/*
 * Keeps a normal and a high-priority queue, both unbounded, and gives them to a TaskStrategy that
 * decides where tasks go in and which queue each worker reads. Adding or removing tasks fires
 * TaskEvents.
 */
package sdk.transfer.callback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskSchedulerImpl implements TaskScheduler {
    private TaskEvents callback = null;
    private TaskStrategy strategy = null;
    private BlockingQueue<Task> normalQueue = new LinkedBlockingQueue<Task>();
    private BlockingQueue<Task> highQueue = new LinkedBlockingQueue<Task>();

    public TaskSchedulerImpl(TaskEvents events, TaskStrategy strategy) {
        this.callback = events;
        this.strategy = strategy;
        // The strategy holds these same queue instances, so removeTask sees what offerTask put in
        // them.
        this.strategy.setQueues(normalQueue, highQueue);
    }

    @Override
    public TaskHandle addTask(Task task) {
        if (task == null) {
            return null;
        }

        // What offerTask returns is not checked. The handle is built and onTaskAdded fires either
        // way.
        strategy.offerTask(task);

        TaskHandle handle = TaskHandle.of(task);

        if (callback != null) {
            callback.onTaskAdded(handle);
        }

        return handle;
    }


    @Override
    public Task pollTask(final WorkerThread thread) {
        // Blocking and queue choice are left to the strategy.
        return strategy.pollTask2(thread);
    }

    @Override
    public boolean removeTask(TaskHandle handle) {

        if (handle == null) {
            return false;
        }

        Task task = handle.getTask();

        if (task == null) {
            return false;
        }

        // 普通队列中没有时，再从高优先级队列中移除.
        boolean normalRemoved = normalQueue.remove(task);

        if (!normalRemoved) {
            boolean highRemoved = highQueue.remove(task);

            if (!highRemoved) {
                return false;
            }
        }

        if (callback != null) {
            callback.onTaskRemoved(handle);

            // onIdle fires only after a successful removal leaves both queues empty. Queues
            // emptied by pollTask trigger no event.
            if (queuesEmpty()) {
                callback.onIdle();
            }
        }

        return true;
    }

    private boolean queuesEmpty() {
        return normalQueue.isEmpty() && highQueue.isEmpty();
    }
}
