/*
 * Register, unregister and replace tasks through TaskWrapper handles.
 */
package com.tencent.belnonor.sdk.libs.task;

/**
 * 
 * 任务注册器
 *
 */
public interface TaskRegistry
{
	TaskWrapper register(Task task);
	boolean unregister(TaskWrapper tw);
	TaskWrapper replace(TaskWrapper tw, Task task);
}
