/*
 * Base for queue policies: setQueues stores the two shared queues, and subclasses reach them
 * through the protected getters. Both are null until setQueues runs, so offerTask and pollTask2
 * need it called first.
 */
package com.tencent.belnonor.sdk.libs.task;

import java.util.concurrent.BlockingQueue;

public abstract class ScheduleStrategy
{
	private BlockingQueue<Task> normalQueue = null;
	private BlockingQueue<Task> priorityQueue = null;
	
	public void setQueues(BlockingQueue<Task> normalTasks, BlockingQueue<Task> priorityTasks)
	{
		normalQueue = normalTasks;
		priorityQueue = priorityTasks;
	}
	
	protected BlockingQueue<Task> getNormalQueue()
	{
		return normalQueue;
	}
	
	protected BlockingQueue<Task> getPriorityQueue()
	{
		return priorityQueue;
	}
	
	public abstract boolean offerTask(Task task);
	public abstract Task pollTask2(TaskWorker worker);
	
}
