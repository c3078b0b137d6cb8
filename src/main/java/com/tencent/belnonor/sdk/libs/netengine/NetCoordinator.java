/*
 * Routes transport tasks to one of two executors: tasks with priority 10 run on dedicated threads
 * through ThreadTaskManager, and all others go to a TaskSchedulerImpl driven by the given
 * strategy. Stopping tries the thread manager first and falls back to the scheduler. Follow-up
 * send tasks go to the thread manager. This coordinator is passed to the scheduler as its
 * TaskEvents, and those callbacks are empty.
 */
package com.tencent.belnonor.sdk.libs.netengine;

import sdk.transfer.callback.Task;
import sdk.transfer.callback.TaskDispatcher;
import sdk.transfer.callback.TaskEvents;
import sdk.transfer.callback.TaskHandle;
import sdk.transfer.callback.TaskScheduler;
import sdk.transfer.callback.TaskSchedulerImpl;
import sdk.transfer.callback.TaskStrategy;

public class NetCoordinator implements TaskEvents {

    private TaskScheduler connectionHandler;

    private TaskDispatcher taskManager;

    /**
     * The scheduler is built first because ThreadTaskManager receives it as its listener.
     */
    public NetCoordinator(final TaskStrategy strategy) {
        connectionHandler = new TaskSchedulerImpl(this, strategy);
        taskManager = new ThreadTaskManager(connectionHandler);
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onTaskAdded(TaskHandle event) {

    }

    @Override
    public void onTaskRemoved(TaskHandle event) {

    }

    /**
     * Example: DhwNetAdapter's connect requests carry retry count 10, which DefaultNetManager
     * copies into the priority, so they take the dispatch branch. A request with the default retry
     * count of 5 would go to the scheduler.
     */
    public TaskHandle startTask(Task task) {
        if (task == null) {
            return null;
        }
        if (task.getPriority() == 10) {
            return taskManager.dispatch(task);
        }
        if (task == null || connectionHandler == null) {
            return null;
        }
        return connectionHandler.addTask(task);
    }

    /**
     * cancelTask returns false when no worker thread owns the handle's task, and then removal from
     * the scheduler decides the result.
     */
    public boolean stopTask(TaskHandle connection) {
        if (connection == null) {
            return false;
        }
        boolean isSuc = false;

        isSuc = taskManager.cancelTask(connection);
        if (!isSuc) {
            return this.connectionHandler.removeTask(connection);
        }
        return isSuc;
    }

    public TaskHandle dispatchTask(TaskHandle connection, Task sendTask) {
        if (taskManager != null) {
            return taskManager.replaceTask(connection, sendTask);
        }
        return null;
    }
}
