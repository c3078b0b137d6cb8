/*
 * Holds two blocking queues and hands them to the strategy at construction, so the strategy
 * chooses which queue a submitted task enters and which queue a polling worker waits on.
 * Submitting and cancelling report to the optional listener.
 */
package com.tencent.belnonor.sdk.libs.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 
 * 默认任务调度器
 *
 */
public class DefaultTaskScheduler implements TaskScheduler 
{
	
	private TaskListener listener = null;
	private ScheduleStrategy strategy = null;
	
	
	private BlockingQueue<Task> normalQueue = new LinkedBlockingQueue<Task>(); 
	private BlockingQueue<Task> priorityQueue = new LinkedBlockingQueue<Task>();
	
	public DefaultTaskScheduler(TaskListener listener, ScheduleStrategy strategy)
	{
		this.listener = listener;
		this.strategy = strategy;
		// The strategy must be non-null. It keeps these same queue objects, so a removal in
		// cancelTask also removes the task from what workers can poll.
		this.strategy.setQueues(normalQueue, priorityQueue);
	}
	
	@Override
	public TaskWrapper submitTask(Task task)
	{
		if(task == null)
		{
			return null;
		}
		
		// 根据优先级添加到队列
		strategy.offerTask(task);
		
		TaskWrapper tw = TaskWrapper.wrap(task);
		if(listener != null) listener.onTaskAdded(tw);
		
		return tw;
	}
	
	@Override
	public boolean cancelTask(TaskWrapper tw)
	{
		if(tw == null)
		{
			return false;
		}
		
		final Task task = tw.getTask();
		if(task == null)
		{
			return false;
		}
		// The normal queue is searched first, then the priority queue.
		boolean result = normalQueue.remove(task);
		if(!result) result = priorityQueue.remove(task);
		if(result)
		{
			if(listener != null)
			{
				listener.onTaskRemoved(tw);
				// onQueueEmpty fires only after a successful cancel leaves both queues empty.
				if(isIdle())
				{
					listener.onQueueEmpty();
				}
			}
		}
		return result;
	}
	
	@Override
	public Task pollTask(TaskWorker worker)
	{
		return strategy.pollTask2(worker);
	}
	
	private boolean isIdle() 
	{
		return normalQueue.isEmpty() && priorityQueue.isEmpty();
	}
}
