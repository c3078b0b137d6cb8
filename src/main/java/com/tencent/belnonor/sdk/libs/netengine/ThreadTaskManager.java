/*
 * Runs each dispatched task on its own ProcessorThread inside one ThreadGroup, keeps every started
 * thread in a list and remembers the latest as currentTask. Follow-up tasks go to the latest
 * thread whatever handle is passed in. Cancellation finds the thread whose current task equals the
 * handle's task and shuts it down. Shut-down threads stay in the list.
 */
package com.tencent.belnonor.sdk.libs.netengine;

import java.util.ArrayList;
import java.util.List;

import sdk.transfer.callback.Task;
import sdk.transfer.callback.TaskDispatcher;
import sdk.transfer.callback.TaskHandle;
import sdk.transfer.callback.TaskScheduler;
import sdk.transfer.callback.WorkerThread;

public class ThreadTaskManager implements TaskDispatcher {

    private WorkerThread currentTask = null;

    private List<WorkerThread> taskList = null;

    private ThreadGroup threadGroup = null;

    private TaskScheduler listener = null;

    public ThreadTaskManager(TaskScheduler listener) {
        this.listener = listener;
        resetThreadGroup(listener);
    }



    /**
     * Called only from the constructor, when threadGroup is still null, so the stop branch does
     * not run there. It creates an empty list and a new group named after this class.
     */
    private void resetThreadGroup(TaskScheduler listener) {
        if (threadGroup != null) {
            threadGroup.stop();
        }
        threadGroup = null;
        taskList = null;
        taskList = new ArrayList<WorkerThread>(0);
        threadGroup = new ThreadGroup(ThreadTaskManager.class.getName());
    }

    /**
     * Each call creates and starts a new thread and makes it the current one. The returned handle
     * wraps the task itself, which findTask later compares against.
     */
    @Override
    public TaskHandle dispatch(Task task) {
        currentTask = new ProcessorThread(threadGroup, ProcessorThread.class.getName(), listener);
        currentTask.setCurrentTask(task);
        taskList.add(currentTask);
        currentTask.start();
        return TaskHandle.of(task);
    }

    @Override
    public TaskHandle replaceTask(TaskHandle connected, Task sub) {
        if (currentTask == null) {
            return null;
        }
        return currentTask.submit(sub);
    }

    @Override
    public boolean cancelTask(TaskHandle conn) {
        WorkerThread task = findTask(conn);
        if (task == null) {
            return false;
        }
        task.shutdown();
        return true;
    }

    /**
     * Checks the latest thread first, then the whole list, comparing tasks with equals. A null
     * handle or no match gives null, which cancelTask reports as false.
     */
    private WorkerThread findTask(TaskHandle conn) {
        WorkerThread target = null;
        if (conn == null) {
            return null;
        }
        if (currentTask != null) {
            Task ct = currentTask.getCurrentTask();
            if (ct != null && ct.equals(conn.getTask())) {
                return currentTask;
            }
        }
        if(taskList == null){
            return null;
        }
        for (WorkerThread task : taskList) {
            if (task == null) {
                continue;
            }
            Task ct = task.getCurrentTask();
            if (ct != null && ct.equals(conn.getTask())) {
                return task;
            }
        }
        return target;
    }
}
