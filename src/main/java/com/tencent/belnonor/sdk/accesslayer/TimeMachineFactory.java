/*
 * Creates a new TimeMachineManager on each call and returns it as ITimeMachine.
 */
package com.tencent.belnonor.sdk.accesslayer;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine.ITimeMachine;
import com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine.ITimeMachineObserver;

import app.sdk.timemachine.TimeMachineManager;

public class TimeMachineFactory {
	

	public static ITimeMachine getTimeMachineProcessor(Context context, ITimeMachineObserver observer){
		// The constructor takes the observer first and the context second, the reverse of this
		// method's parameter order.
		return new TimeMachineManager(observer, context);
	}

}
