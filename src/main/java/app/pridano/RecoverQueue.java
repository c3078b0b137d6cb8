/*
 * Keeps restore tasks in a PriorityBlockingQueue with the lowest priority value first, and refuses
 * a task whose index is already queued.
 */
package app.pridano;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.concurrent.PriorityBlockingQueue;

public class RecoverQueue {

    private final PriorityBlockingQueue<RecoverTask> queue = new PriorityBlockingQueue<RecoverTask>();

    /**
     * Null tasks and tasks equal by index to a queued one are logged and refused. Otherwise offer
     * on this unbounded queue returns true.
     */
    public boolean enqueue(RecoverTask task){
        if (null == task || null == queue){
            FileLog.logError("SoftRestoreQueueManager", "put():null");
            return false;
        }
        if (queue.contains(task)){
            FileLog.logError("SoftRestoreQueueManager", "put():contains");
            return false;
        }
        return queue.offer(task);
    }

    public RecoverTask dequeue(){
        return queue.poll();
    }

    public boolean removeTask(RecoverTask task){
        if (null == task || null == queue){
            return false;
        }
        return queue.remove(task);
    }

    /**
     * Thread.interrupted also clears the calling thread's interrupt flag.
     */
    public void clear(){
        queue.clear();
        Thread.interrupted();
    }
}
