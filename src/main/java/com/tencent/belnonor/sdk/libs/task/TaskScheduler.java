/*
 * Submit returns a handle, workers poll tasks, and cancel takes the handle.
 */
package com.tencent.belnonor.sdk.libs.task;

/**
 * 
 * 任务调度器
 *
 */
public interface TaskScheduler
{
	
	TaskWrapper submitTask(Task task);
	Task pollTask(TaskWorker worker);
	boolean cancelTask(TaskWrapper tw);
}
