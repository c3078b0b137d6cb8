/*
 * A worker thread that keeps polling its scheduler and runs each task on this thread until it is
 * stopped.
 */
package sdk.transfer.callback;

import com.tencent.wscl.wslib.platform.FileLog;

public class TaskProcessor extends WorkerThread {
    public TaskProcessor(ThreadGroup group, String threadName, TaskScheduler scheduler) {
        super(group, threadName, scheduler);
    }

    @Override
    public void run() {

        while (true) {

            // Checked once per pass. shutdown sets this flag before it interrupts, so the loop
            // exits on its next pass.
            if (isStopped()) {
                break;
            }

            try {

                // Thread.interrupted clears the flag. A pending interrupt therefore skips one poll
                // and sends the loop back to the stop check.
                if (!Thread.interrupted()) {
                    processNext();
                }

            } catch (InterruptedException e) {
                FileLog.logError("TaskProcessor", "run error = " + e.toString());
                // Errors from a task or a poll are logged, and the thread keeps running instead of
                // dying.
                continue;
            } catch (Throwable t) {
                FileLog.logError("TaskProcessor", "run t = " + t.toString());
                continue;
            }
        }
    }

    private void processNext() throws InterruptedException {

        // After shutdown the scheduler is null. The resulting NullPointerException is caught by
        // the Throwable clause, and the stop check then ends the loop.
        Task task = getScheduler().pollTask(this);

        if (task != null) {
            task.execute();
        }
        // Pauses 30 ms after every poll, even one that returned null. An interrupt here lands in
        // the InterruptedException catch.
        sleep(30);
    }

    @Override
    public TaskHandle submit(Task task) {
        return null;
    }

}
