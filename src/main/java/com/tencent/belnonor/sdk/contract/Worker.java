/*
 * Declares start with an Android Handler, a running check and stop.
 */
package com.tencent.belnonor.sdk.contract;

import android.os.Handler;

public interface Worker {

	public abstract void start(Handler callback);

	public abstract boolean isRunning();

	public abstract void stop();

}
