/*
 * Unit of work ordered by an int priority that defaults to 0.
 */
package com.tencent.belnonor.sdk.libs.task;

/**
 * 
 * Task
 *
 */
public abstract class Task implements Comparable{
	
	private int priority = 0;
	
	public Task()
	{
		
	}
	
	@Override
	public int compareTo(Object arg0) {
		return comparePriority((Task)arg0);
	}
	
	public int getPriority()
	{
		return priority;
	}
	
	public void setPriority(int p)
	{
		priority = p;
	}
	
	public int comparePriority(Task task)
	{
		if(null == task )
		{
			return 1;
		}else{
			// The priorities are subtracted, so 12 against 5 gives 7. A null argument returns 1,
			// which puts this task after it.
			return priority-task.getPriority();
		}
		
	}
	
	
	public abstract void start();
	public abstract void finish();
	
	public abstract TaskWrapper execute(Task task);
	
	public long getDelay() {
		return 0;
	}
	
	public long getEstimatedSize() {
		return 0;
	}
}
