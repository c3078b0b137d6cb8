/*
 * Base class that gives each subclass instance its own WorkQueue, created in the constructor.
 */
package com.tencent.wscl.wsframework.services.worker;

import com.tencent.wscl.wslib.queue.WorkQueue;

/**
 * 队列持有者
 *
 */
public abstract class QueueHolder {
	protected WorkQueue queue = null;
	
	public QueueHolder(){
		queue = new WorkQueue(3);
	}
}
