/*
 * Base worker thread bound to a scheduler. Subclasses loop in run until isStopped. stopWorker sets
 * the stop flag, drops the scheduler and interrupts the thread, so a blocking take or sleep
 * returns.
 */
package com.tencent.belnonor.sdk.libs.task;

/**
 * 
 * 任务执行器(线程)
 *
 */
public abstract class TaskWorker extends Thread
{
	/**
	 * volatile, so the worker thread sees a stop that another thread requests.
	 */
	private volatile boolean stopped = false;
	private boolean keepAlive = true;
	private TaskScheduler scheduler = null;
	private Task task=null;
	
	
	protected TaskWorker(ThreadGroup group, String threadName, TaskScheduler scheduler)
	{
		super(group, threadName);
		reset();
		setScheduler(scheduler);
	}
	
	protected void reset()
	{
		setKeepAlive(true);
		setStopped(false);
	}
	
	public void stopWorker()
	{
		setStopped(true);
		setScheduler(null);
		interrupt(); // 中断线程自身的阻塞操作
	}
	
	public boolean isStopped()
	{
		return stopped;
	}
	
	private void setStopped(boolean stopFlag)
	{
		stopped = stopFlag;
	}
	
	public void setKeepAlive(boolean flag)
	{
		keepAlive = flag;
	}
	
	protected TaskScheduler getScheduler()
	{
		return scheduler;
	}
	
	private void setScheduler(TaskScheduler sc)
	{
		scheduler = sc;
	}
	
	public abstract TaskWrapper execute(Task task);
	
	public Task getTask()
	{
		return task;
	}
	public void setTask(Task t)
	{
		task=t;
	}
}
