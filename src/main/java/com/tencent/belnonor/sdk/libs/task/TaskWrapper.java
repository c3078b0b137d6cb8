/*
 * Handle around a submitted task, set once through wrap. cancelTask uses the wrapped task to find
 * it in the queues.
 */
package com.tencent.belnonor.sdk.libs.task;

/**
 * 
 * 任务包装器，或其他上层操作对象
 *
 */
public class TaskWrapper
{
	private Task task;

	private TaskWrapper(Task task)
	{
		this.task = task;
	}
	
	public static TaskWrapper wrap(Task task)
	{
		return new TaskWrapper(task);
	}
	
	public Task getTask()
	{
		return task;
	}
	
}
