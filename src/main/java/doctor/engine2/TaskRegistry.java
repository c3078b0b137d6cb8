/*
 * Builds the fixed set of DskTask instances for a detection pass and answers lookups on it. The
 * main list begins with the first-page tasks, followed by fourteen other tasks in a set order. The
 * engine reads the first-page ids. The service uses findTask, getLastTask and resetTasks.
 */
package doctor.engine2;

import app.pelberen.task.AutoRunPermissionGuideDskTask;
import app.pelberen.task.AutoSyncDskTask;
import app.pelberen.task.ContactChangedDskTask;
import app.pelberen.task.ContactPermissionDskTask;
import app.pelberen.task.WelteLorDskTask;
import app.pelberen.task.DataSecurityDskTask;
import app.pelberen.task.DskTask;
import app.pelberen.task.FileCheckDskTask;
import app.pelberen.task.InvalidateContactDskTask;
import app.pelberen.task.OperatingEndDskTask;
import app.pelberen.task.OperatingGameCmsDskTask;
import app.pelberen.task.OperatingStartDskTask;
import app.pelberen.task.RepeatContactDskTask;
import app.pelberen.task.SoftLockDskTask;
import app.pelberen.task.SpamSmsDskTask;

import java.util.ArrayList;
import java.util.List;

final class TaskRegistry {

    private ArrayList<DskTask> tasks;
    private ArrayList<DskTask> firstPageTasks;


    TaskRegistry() {
        // Must run before initTasks, which copies firstPageTasks into the main list.
        initFirstPageTasks();
        initTasks();
    }


    private void initFirstPageTasks() {
        firstPageTasks = new ArrayList<>();
    }

    private void initTasks() {
        tasks = new ArrayList<>();

        // initFirstPageTasks leaves this list empty, so nothing is added here and
        // getFirstPageTaskIds returns an empty list.
        tasks.addAll(firstPageTasks);// 首页任务

        tasks.add(new OperatingGameCmsDskTask());

        tasks.add(new OperatingStartDskTask());

        tasks.add(new FileCheckDskTask());

        tasks.add(new SoftLockDskTask());

        tasks.add(new AutoSyncDskTask());

        tasks.add(new ContactPermissionDskTask());

        tasks.add(new DataSecurityDskTask());

        tasks.add(new RepeatContactDskTask());

        tasks.add(new InvalidateContactDskTask());

        tasks.add(new WelteLorDskTask());

        tasks.add(new SpamSmsDskTask());

        tasks.add(new ContactChangedDskTask());

        tasks.add(new AutoRunPermissionGuideDskTask());

        tasks.add(new OperatingEndDskTask());
    }


    /**
     * Builds a new list on each call and skips null entries, so callers can keep or change it
     * without touching the registry.
     */
    List<Integer> getFirstPageTaskIds() {
        List<Integer> firstPageTaskIds = new ArrayList<>();
        for (DskTask task : this.firstPageTasks) {
            if (task == null) {
                continue;
            }
            firstPageTaskIds.add(task.getTaskId());
        }
        return firstPageTaskIds;
    }

    /**
     * Returns the registry's own list, not a copy.
     */
    List<DskTask> getTasks() {
        return tasks;
    }


    /**
     * Searches the main list first, then firstPageTasks; the first task with a matching id wins,
     * and null means no match.
     */
    DskTask findTask(int taskId) {
        for (DskTask task : tasks) {
            if (task == null) {
                continue;
            }

            if (taskId == task.getTaskId()) {
                return task;
            }
        }

        for (DskTask task : this.firstPageTasks) {
            if (task == null) {
                continue;
            }
            if (task.getTaskId() == taskId) {
                return task;
            }
        }
        return null;
    }


    /**
     * The main list must not be empty; as built, it ends with OperatingEndDskTask.
     */
    DskTask getLastTask() {
        return tasks.get(tasks.size() - 1);
    }


    /**
     * Calls resetState on every non-null task; a null or empty list does nothing.
     */
    void resetTasks() {
        if (tasks != null && tasks.size() > 0) {
            for (DskTask task : tasks) {
                if (task == null) {
                    continue;
                }

                task.resetState();
            }
        } else {
            return;
        }
    }
}
