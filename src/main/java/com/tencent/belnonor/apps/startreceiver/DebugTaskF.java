/*
 * Runs as the debug task registered at 9964: it logs start, sleeps 10000 ms, logs end, then calls
 * saveResult with the current time and true.
 */
package com.tencent.belnonor.apps.startreceiver;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 后台任务调试用：休眠后记录成功结果
 *
 */
public class DebugTaskF extends BgTaskBase {
	public static final String TAG = "DebugTaskF";

	public DebugTaskF(int taskID, Object obj) {
		super(taskID, obj);
	}

	@Override
	public boolean canDiscardIfHaveTaskWaitingForRun() {
		return true;
	}
	
	@Override
	public void run() {
		FileLog.logInfo(TAG, "nofityTaskStart");
		
		FileLog.logInfo(TAG, "sleep=" + 10000L);
		try{
			Thread.sleep(10000L);
		}catch(Exception e){
			FileLog.logError(TAG, e.toString());
		}
		
		FileLog.logInfo(TAG, "nofityTaskEnd");
		
		// The result is true on every path, even when the sleep throws and the catch only logs it.
		boolean finalResult=true;
		
		
		
		saveResult(System.currentTimeMillis(), finalResult);
	}
}
