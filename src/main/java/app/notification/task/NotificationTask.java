/*
 * Base class for a notification row: subclasses do the work, build the row and report their last
 * run time.
 */
package app.notification.task;

import com.tencent.belnonor.apps.permanentntf.ui.PermanentNtfEntry;

public abstract class NotificationTask {

    TaskListener listener;

    public NotificationTask(TaskListener listener) {
        this.listener = listener;
    }

    public abstract void execute();

    public abstract PermanentNtfEntry buildItem();

    /**
     * Four hours, 14,400,000 ms, shared by every task.
     */
    private final long intervalMillis = 4 * 60 * 60 * 1000;

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public abstract long getLastRunTime();
}
