/*
 * Sends tasks to the high or normal queue by priority and takes from the matching queue with
 * blocking calls. Both offerTask and pollTask2 use the same threshold of 10.
 */
package sdk.transfer.callback;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.concurrent.BlockingQueue;

public class NormalScheduleStrategy extends TaskStrategy {
    @Override
    public boolean offerTask(Task task) {
        BlockingQueue<Task> queue = null;

        // A priority of 10 or more goes to the high queue. For example, 9 goes to the normal queue
        // and 12 to the high one.
        if (10 <= task.getPriority()) {
            queue = getHighQueue();
        } else {
            queue = getNormalQueue();
        }

        try {
            queue.put(task);
            return true;
        } catch (InterruptedException e) {
            // Queue the task anyway, then restore the caller's interrupt status.
            try {
                queue.put(task);
                return true;
            } catch (InterruptedException again) {
            } finally {
                // The flag is set again after the retry whether it succeeds or not. false is
                // returned only if the retry is interrupted too.
                Thread.currentThread().interrupt();
            }
        }

        return false;
    }

    @Override
    public Task pollTask2(final WorkerThread thread) {
        BlockingQueue<Task> queue = null;

        // This is the Thread priority, whose maximum is 10. So only threads running at
        // Thread.MAX_PRIORITY take from the high queue.
        if (10 <= thread.getPriority()) {
            queue = getHighQueue();
        } else {
            queue = getNormalQueue();
        }

        try {
            // Blocks until a task arrives. If interrupted, it logs and returns null, and the
            // interrupt flag stays cleared.
            return queue.take();
        } catch (InterruptedException e) {

            e.printStackTrace();
            FileLog.logError("NormalScheduleStrategy", "pollTask():" + e.toString());
        }

        return null;
    }
}
