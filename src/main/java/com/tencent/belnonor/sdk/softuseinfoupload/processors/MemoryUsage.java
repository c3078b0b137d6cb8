/*
 * Reads this process's total private dirty memory through ActivityManager.getProcessMemoryInfo.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import app.AppContext;

import com.tencent.wscl.wslib.platform.FileLog;

@TargetApi(5)
public class MemoryUsage {
	/**
	 * 获取内存使用值
	 */
	public int getPrivateMemory() {
		// Stays 0 if the service call fails or returns no array.
		int m = 0;
		try {// API 版本 < 5 时这一块代码不要执行。
			ActivityManager am = (ActivityManager) AppContext.context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Queries only the current process, so index 0 of the result is this process.
			int[] myMempid = new int[] { android.os.Process.myPid() };
			Debug.MemoryInfo[] memoryInfoArray = am
					.getProcessMemoryInfo(myMempid);
			if (memoryInfoArray != null) {
				Debug.MemoryInfo memoryInfo = memoryInfoArray[0];
				m = memoryInfo.getTotalPrivateDirty();
			}
		} catch (Throwable r) {
			FileLog.logInfo("MemoryInfo", "getMemory() t = " + r.toString());
		}
		return m;
	}
}
