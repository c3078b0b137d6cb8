/*
 * A one-shot boolean hand-off: one thread calls setTimeout and then waitResult, another calls
 * offerResult, and the waiter gets the offered value, or false after about timeout seconds.
 */
package com.tencent.securedownload.sdk.util;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BlockingResult {
	
	private final LinkedBlockingQueue<Boolean> resultQueue = new LinkedBlockingQueue<Boolean>();
	
	private int timeout;
	
	public void setTimeout(final int seconds) {
		// Drops results left over from an earlier round, so call this before the matching
		// offerResult.
		resultQueue.clear();
		timeout = seconds;
	}
	
	public void offerResult(final boolean result) {
		resultQueue.add(result);
	}
	
	public boolean waitResult() {
		
		Boolean result = null;
		int count = 0;
		
		// Poll once per second until a result arrives or the timeout count is reached
		while (true) {
			++count;
			try {
				result = resultQueue.poll(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// With timeout 3 the loop polls at most three times, and a value taken on the last
			// poll is still returned below.
			if (count >= timeout) {
				Logger.e("Sync2BlockingUtil", "getResult() timeout");
				break;
			} else if (result != null) {
				break;
			}
		}
		return result != null ? result : false;
	}
	
}
