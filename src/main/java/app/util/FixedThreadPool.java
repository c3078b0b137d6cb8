/*
 * Wraps an ExecutorService whose fixed thread count comes from the constructor argument.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FixedThreadPool {
	private ExecutorService executor = null;
	
	public FixedThreadPool(int maxThreadsCount) {
		executor = Executors.newFixedThreadPool(maxThreadsCount);
	}
}
