package app.task;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the latest result of each background task in memory, by task id, so a later request
 * that allows a cached answer can be served without running the task again.
 */
public final class TaskManager {

    private static final TaskManager INSTANCE = new TaskManager();

    private final ConcurrentHashMap<Integer, BgTaskResult> results =
            new ConcurrentHashMap<Integer, BgTaskResult>();

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the stored result of the same task. A null result is ignored.
     */
    public void addTask(BgTaskResult result) {
        if (result == null) {
            return;
        }
        results.put(result.taskId, result);
    }

    /**
     * The stored result of the task, or null when there is none.
     */
    public BgTaskResult getTask(int taskId) {
        return results.get(taskId);
    }

    public void removeTask(int taskId) {
        results.remove(taskId);
    }

    /**
     * Drops every stored result (e.g. on logout).
     */
    public void clear() {
        results.clear();
    }
}
