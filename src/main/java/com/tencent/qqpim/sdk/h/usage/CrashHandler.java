/*
 * Turns any exception escaping a thread into a stat count and, in most cases, the death of the
 * process. The constructor installs this handler as the default for the whole process and keeps
 * the previous default. A TimeoutException is only counted; without a callback the previous
 * handler takes over; otherwise the stack is logged and, after three seconds, the process is
 * killed.
 */
package com.tencent.qqpim.sdk.h.usage;

import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.concurrent.TimeoutException;

/**
 * 未捕获异常处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public interface CrashCallback {
	}

	public CrashHandler(CrashCallback callback) {
		mCrashHandler = callback;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Read the old default first; setting this handler first would make the saved handler
		// point back to itself.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		Logger.e("CrashMonitor", "uncaughtException");

		if (e != null){
			if (e instanceof TimeoutException) {
				PerfStatsDelegate.recordCount(30429);
				return;
			}
		}
		
		PerfStatsDelegate.recordCount(30020);

		// If both are null, control falls through to the logging and kill path.
		if (mCrashHandler == null && mDefaultHandler != null) {
			Logger.e("CrashMonitor", "null == mCrashHandler && mDefaultHandler != null");
			mDefaultHandler.uncaughtException(thread, e);
			return;
		}
		
		if(e != null){
			StackTraceElement[] stacks = e.getStackTrace();
			if(stacks != null){
				Logger.e("CrashMonitor", e.toString());
				for(StackTraceElement e1 : stacks){
					if(e1 != null){
						Logger.e("CrashMonitor", e1.toString());
					}
				}
			}
		}
		
		//--等待3秒后杀掉自身进程
		Logger.e("CrashMonitor","sleep 3000 to kill self");
	
		
		try{
			Thread.sleep(3000);
		}catch (InterruptedException e1){
			
		}		
		
		Logger.e("CrashMonitor", "kill process");
		android.os.Process.killProcess(android.os.Process.myPid());

		Logger.e("CrashMonitor","exit(10)");
		System.exit(10);
	}

	protected final Thread.UncaughtExceptionHandler mDefaultHandler;
	protected final CrashCallback mCrashHandler;
}
