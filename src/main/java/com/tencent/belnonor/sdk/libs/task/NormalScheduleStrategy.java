/*
 * Routes tasks and workers by priority: a priority of 10 or more uses the priority queue, and a
 * lower one uses the normal queue.
 */
package com.tencent.belnonor.sdk.libs.task;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.concurrent.BlockingQueue;

public class NormalScheduleStrategy extends ScheduleStrategy
{

    public NormalScheduleStrategy()
	{
		super();
	}
	
	@Override
	public boolean offerTask(Task task) 
	{
		BlockingQueue<Task> queue = (10 <= task.getPriority()) ? getPriorityQueue():getNormalQueue();
		try {
			queue.put(task);
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	} 
	
	@Override
	public Task pollTask2(TaskWorker worker) 
	{
		// take blocks until a task arrives. On interrupt it logs and returns null, and
		// TaskProcessor then skips starting a task. A worker of priority 3 waits only on the
		// normal queue.
		BlockingQueue<Task> queue = (10 <= worker.getPriority()) ? getPriorityQueue():getNormalQueue();
		Task task = null;
		try
		{
			task= queue.take();
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
			Logger.e("NormalScheduleStrategy", "pollTask():"+e.toString());
		}
		return task;
	}
}
