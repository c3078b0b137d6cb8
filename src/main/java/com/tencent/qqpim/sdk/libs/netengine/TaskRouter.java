/*
 * Routes tasks between two handlers that share one scheduler: tasks with priority 10 go to a
 * TaskManager, which runs each on its own worker, and all others are submitted to a
 * DefaultTaskScheduler built with the given strategy. Stopping tries the manager first and falls
 * back to the scheduler, while data sending goes to the manager only.
 */
package com.tencent.qqpim.sdk.libs.netengine;

import com.tencent.belnonor.sdk.libs.task.DefaultTaskScheduler;
import com.tencent.belnonor.sdk.libs.task.ScheduleStrategy;
import com.tencent.belnonor.sdk.libs.task.Task;
import com.tencent.belnonor.sdk.libs.task.TaskListener;
import com.tencent.belnonor.sdk.libs.task.TaskRegistry;
import com.tencent.belnonor.sdk.libs.task.TaskScheduler;
import com.tencent.belnonor.sdk.libs.task.TaskWrapper;

/***
 * 
 * 网络任务路由
 *
 *
 */
public class TaskRouter implements TaskListener {
    private TaskScheduler directHandler;
    private TaskRegistry managedHandler;

    public TaskRouter(ScheduleStrategy strategy) {
        // The router registers itself as the scheduler's listener, and the manager is built over
        // the same scheduler instance.
        this.directHandler = new DefaultTaskScheduler(this, strategy);
        this.managedHandler = new TaskManager(directHandler);
    }

    /**
     * 任务调度
     */
    public TaskWrapper dispatchTask(Task task) {
        TaskWrapper taskResult = null;
        if (task != null) {
            // E.g. the connect request, created with retry 10, lands here; a request with the
            // default 5 goes to the scheduler.
            if (task.getPriority() == 10) {
                taskResult = managedHandler.register(task);
            } else if (directHandler != null) {
                taskResult = directHandler.submitTask(task);
            }
        }
        return taskResult;
    }

    /***
     * 终止任务
     */
    public boolean stopTask(TaskWrapper task) {
        if (null == task) {
            return false;
        }
        // The scheduler's cancelTask is tried only when no manager worker matched the wrapper.
        boolean result = managedHandler.unregister(task);
        if (result == false) {
            result = directHandler.cancelTask(task);
        }
        return result;
    }

    /***
     * 发送数据
     */
    public TaskWrapper sendTaskData(TaskWrapper task, Task data) {
        // Null is returned when no worker has been registered yet, because replace returns null
        // then.
        TaskWrapper wrapper = null;
        if (managedHandler != null) {
            wrapper = managedHandler.replace(task, data);
        }
        return wrapper;
    }

    /**
     * These listener callbacks have no effect.
     */
    @Override
    public void onTaskAdded(TaskWrapper task) {
    }

    @Override
    public void onTaskRemoved(TaskWrapper task) {
    }

    @Override
    public void onQueueEmpty() {
    }

}
