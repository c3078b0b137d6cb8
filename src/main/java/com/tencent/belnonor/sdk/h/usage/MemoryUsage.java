/*
 * Reads the current process's total private dirty memory from ActivityManager, using the app
 * context held in ContextHolder. Any failure, or a null result array, returns 0, so 0 cannot be
 * told apart from an error.
 */
package com.tencent.belnonor.sdk.h.usage;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Service;
import android.os.Debug;
import android.os.Process;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;

@TargetApi(5)
public class MemoryUsage {

	public int getPrivateDirtyMemory() {
		try {
			int pid = Process.myPid();
			int pids[] = { pid };

			ActivityManager am = (ActivityManager) ContextHolder.context.getSystemService(Service.ACTIVITY_SERVICE);
			Debug.MemoryInfo[] memInfoes = am.getProcessMemoryInfo(pids);
			if (memInfoes != null) {
				return memInfoes[0].getTotalPrivateDirty();
			}
		} catch (Throwable t) {
			Logger.i("MemoryInfo", "getMemory() t = " + t.toString());
		}
		return 0;
	}
	
    
}
