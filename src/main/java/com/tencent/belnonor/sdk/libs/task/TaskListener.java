/*
 * Notified on submit, on cancel, and when a cancel empties both queues.
 */
package com.tencent.belnonor.sdk.libs.task;

/**
 * 
 * 任务侦听器
 *
 */
public interface TaskListener
{
	void onTaskAdded(final TaskWrapper tw);
	
	void onTaskRemoved(final TaskWrapper tw);
	
	void onQueueEmpty();
}
