/*
 * Keeps pending software restore tasks in a priority blocking queue that refuses null and
 * duplicate tasks on insert. Tasks come out lowest priority value first, as ordered by the task's
 * compareTo.
 */
package com.tencent.qqpim.sdk.apps.backup2;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.concurrent.PriorityBlockingQueue;

public class SoftRestoreQueue {

    /**
     * 带优先级的阻塞队列
     */
    private final PriorityBlockingQueue<SoftwareRestoreTask> queue = new PriorityBlockingQueue<SoftwareRestoreTask>();

    /**
     * 入列
     * 
     * @param task
     * @return <b>true false</b>
     */
    public boolean enqueue(SoftwareRestoreTask task) {
        if (task == null || queue == null) {
            Logger.e("SoftRestoreQueueManager", "put():null");
            return false;
        }
        // Duplicates are found through the task's equals, which compares only id, so a task whose
        // id is already queued is refused.
        if (queue.contains(task)) {
            Logger.e("SoftRestoreQueueManager", "put():contains");
            return false;
        }
        return queue.offer(task);
    }

    /**
     * 出列
     * 
     * @return
     */
    public SoftwareRestoreTask dequeue() {
        // Returns null at once when the queue is empty; it does not block.
        return queue.poll();
    }

    /**
     * 删除队列中对应的任务
     * 
     * @param task
     * @return
     */
    public boolean removeTask(SoftwareRestoreTask task) {
        if (task == null || queue == null) {
            return false;
        }
        return queue.remove(task);
    }

    public void clearQueue() {
        queue.clear();
        // Also clears the calling thread's interrupt status.
        Thread.interrupted();
    }
}
