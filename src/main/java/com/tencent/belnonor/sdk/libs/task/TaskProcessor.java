/*
 * Worker thread that polls the scheduler until it is stopped, calls start() on each task it gets,
 * and pauses 30 ms after every poll.
 */
package com.tencent.belnonor.sdk.libs.task;

import com.tencent.wscl.wslib.platform.Logger;

/**
 * 
 * 任务处理器(线程)
 *
 */
public class TaskProcessor extends TaskWorker
{
	public TaskProcessor(ThreadGroup group, String threadName, TaskScheduler scheduler)
	{
		super(group, threadName, scheduler);
	}
	
	@Override
	public void run()
	{
		while(!isStopped())
		{
			try
			{
				// interrupted()这个函数操蛋，调用后会清除中断标记位，谨慎使用
				if(!Thread.interrupted()) // 防止并发下的中断操作干扰
				{
					processNextTask();
				}
			}
			catch(InterruptedException e)
			{
				Logger.e("TaskProcessor", "run error = "+ e.toString());
			}
			catch(Throwable t)
			{
				Logger.e("TaskProcessor", "run t = "+ t.toString());
			}
		}
	}

	private void processNextTask() throws InterruptedException
	{
		// Blocks inside the strategy until a task arrives. A null result, from an interrupted
		// wait, only skips to the sleep.
		Task task = this.getScheduler().pollTask(this);
		if(task != null)
		{
			task.start();
		}
		
		// If the thread is interrupted, sleep throws InterruptedException. run logs it and then
		// rechecks the stopped flag.
		sleep(30);
	}

	@Override
	public TaskWrapper execute(Task task) {
		return null;
	}
}
