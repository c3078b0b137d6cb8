/*
 * Each subclass instance gets a FixedThreadPool of three threads.
 */
package concurrent.base;

import app.util.FixedThreadPool;

public abstract class ExecutorBase {

	protected FixedThreadPool executor = null;
	public ExecutorBase() {
		executor = new FixedThreadPool(3);
	}
	
}
