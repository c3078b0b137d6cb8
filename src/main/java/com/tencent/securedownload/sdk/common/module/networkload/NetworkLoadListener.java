/*
 * Base listener with empty lifecycle callbacks, so subclasses override only the events they need.
 * Add, start and pause have single-task and list forms.
 */
package com.tencent.securedownload.sdk.common.module.networkload;

import java.util.List;

public class NetworkLoadListener<T extends NetworkLoadTask> {
	
	public void onTaskAdded(T task){}

	public void onTasksAdded(List<T> tasks){}

	public void onTaskStart(T task){}

	public void onTaskPause(T task){}

	public void onTaskFinish(T task){}

	public void onTaskError(T task){}

	public void onTaskDelete(T task){}

	public void onTasksStart(List<T> tasks){}

	public void onTaskReset(T task) {}

	public void onTasksPause(List<T> tasks) {}
}
