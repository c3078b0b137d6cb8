/*
 * Runs the current task of a WorkerThread on this thread and forwards submissions to it. The task
 * comes from getCurrentTask in the base class. run, shutdown's release step and submit each check
 * that task for null first.
 */
package com.tencent.belnonor.sdk.libs.netengine;

import com.tencent.wscl.wslib.platform.FileLog;

import sdk.transfer.callback.Task;
import sdk.transfer.callback.TaskHandle;
import sdk.transfer.callback.TaskScheduler;
import sdk.transfer.callback.WorkerThread;

public class ProcessorThread extends WorkerThread {
	public ProcessorThread(ThreadGroup group, String name, TaskScheduler processor) {
		super(group, name, processor);
	}
	
	@Override
	public void shutdown() {
		super.shutdown();
		FileLog.logError("BaseTaskProcessor", "cancel");
		
		// The task is released only after the base shutdown has finished. Nothing is released when
		// no task is current.
		if (getCurrentTask() != null) {
			getCurrentTask().release();
		}
	}
	
	@Override
	public void run() {
		try {
			//执行当前任务
			if (!Thread.interrupted()) {
				runTask();
			}
		} catch (InterruptedException e) {
			//被中断时
			FileLog.logError("BaseTaskProcessor", "run error = " + e.toString());
		} catch (Throwable t) {
			FileLog.logError("BaseTaskProcessor", "run t = " + t.toString());
			t.printStackTrace();
		}
	}

    private void runTask() throws InterruptedException {
        final Task task = getCurrentTask();
        if (task != null) {
            task.execute();
        }
    }

    /**
     * 启动任务入口
     */
	@Override
	public TaskHandle submit(Task action) {
		Task task;
		
		task = getCurrentTask();
		if (task == null) {
			return null;
		}
		return task.submit(action);
	}
}
