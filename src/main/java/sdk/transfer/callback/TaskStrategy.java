/*
 * Holds the two queues set by the scheduler and leaves each subclass to choose how tasks are put
 * in and taken out.
 */
package sdk.transfer.callback;

import java.util.concurrent.BlockingQueue;

public abstract class TaskStrategy {
    private BlockingQueue<Task> normalQueue = null;
    private BlockingQueue<Task> highQueue = null;

    /**
     * Must be called before offerTask or pollTask2. Until then both getters return null.
     * TaskSchedulerImpl calls it in its constructor.
     */
    public void setQueues(BlockingQueue<Task> normalTaskQueue, BlockingQueue<Task> highTaskQueue) {
        this.normalQueue = normalTaskQueue;
        this.highQueue = highTaskQueue;
    }

    protected BlockingQueue<Task> getNormalQueue() {
        return normalQueue;
    }

    protected BlockingQueue<Task> getHighQueue() {
        return highQueue;
    }

    /**
     * 将任务以阻塞的方式添加进线程池中的等待队列.<br>当等待队列满时，当前线程则会阻塞.
     * <p>
     * <b>若线程池队列无法添加任务，则返回 false.</b>
     */
    public abstract boolean offerTask(Task task);

    /**
     * 将任务从线程池中以阻塞方式取出.
     */
    public abstract Task pollTask2(WorkerThread thread);
}
