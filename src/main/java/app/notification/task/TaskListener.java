/*
 * Callback through which a task reports that its row data changed.
 */
package app.notification.task;

public interface TaskListener {
    void onDataUpdate(NotificationTask which);
}
