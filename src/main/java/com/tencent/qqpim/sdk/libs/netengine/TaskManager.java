/*
 * Runs tasks registered with priority 10 on their own NetTaskWorker threads inside one
 * ThreadGroup. register creates a worker for the task, makes it current, adds it to the list and
 * starts it. replace hands further tasks, such as data packets from TaskRouter.sendTaskData, to
 * the current worker only, and unregister cancels the worker whose task equals the wrapper's task.
 */
package com.tencent.qqpim.sdk.libs.netengine;

import com.tencent.belnonor.sdk.libs.task.Task;
import com.tencent.belnonor.sdk.libs.task.TaskRegistry;
import com.tencent.belnonor.sdk.libs.task.TaskScheduler;
import com.tencent.belnonor.sdk.libs.task.TaskWorker;
import com.tencent.belnonor.sdk.libs.task.TaskWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/***
 * 
 * 网络请求任务管理
 * 
 *
 */
public class TaskManager implements TaskRegistry {

    private TaskWorker currentTask = null;
    private List<TaskWorker> taskList = null;
    private ThreadGroup threadGroup = null;
    private TaskScheduler config = null;

    public TaskManager(TaskScheduler config) {
        resetState(config);
    }

    private void resetState(TaskScheduler config) {
        // From the constructor the group is still null, so only the new list and group are
        // created.
        if (threadGroup != null) {
            threadGroup.stop();
        }
        threadGroup = null;
        taskList = null;
        taskList = new ArrayList<TaskWorker>(0);
        threadGroup = new ThreadGroup(TaskManager.class.getName());
        this.config = config;
    }

    @Override
    public TaskWrapper replace(TaskWrapper taskwapper, Task task) {
        // The wrapper argument is not used: the task always goes to the most recently registered
        // worker, and null is returned before any register.
        if (currentTask == null) {
            return null;
        }
        return currentTask.execute(task);
    }

    /***
     * 注销
     */
    @Override
    public boolean unregister(TaskWrapper wapper) {
        boolean bret = false;
        TaskWorker worker = findTask(wapper);
        if (worker == null) {
            bret = false;
        } else {
            worker.cancel();
            bret = true;
        }
        return bret;
    }

    /***
     * 查询任务
     */
    private TaskWorker findTask(TaskWrapper wapper) {
        TaskWorker temp = null;
        // Checks the current worker first, then the list in insertion order, matching with
        // Task.equals against the wrapper's task; a null wrapper or no match gives null.
        if (wapper != null) {
            if (currentTask != null) {
                Task task = currentTask.getTask();
                if (task != null && task.equals(wapper.getTask())) {
                    return currentTask;
                }
            }
            if (taskList != null) {
                Iterator<TaskWorker> it = taskList.iterator();
                while (it.hasNext()) {
                    temp = it.next();
                    if (temp == null) {
                        continue;
                    }
                    Task task = temp.getTask();
                    if (task != null && task.equals(wapper.getTask())) {
                        return temp;
                    }
                }
            }
        }
        return null;
    }

    /***
     * 注册
     */
    @Override
    public TaskWrapper register(Task task) {
        // Each register replaces currentTask, so replace is redirected to the new worker while an
        // earlier one keeps running until cancelled.
        this.currentTask = new NetTaskWorker(threadGroup, NetTaskWorker.class.getName(), config);
        this.currentTask.setTask(task);
        taskList.add(this.currentTask);
        this.currentTask.start();
        TaskWrapper taskResult = TaskWrapper.wrap(task);
        return taskResult;
    }
}
