package com.tencent.belnonor.sdk.accesslayer.def;

import com.tencent.wscl.wslib.platform.PlatformInfo;

public class BaseHighPriorityThread extends Thread {

	@Override
	public void run() {

		// Priority is raised only on devices the system does not count as low-RAM; there a
		// top-priority worker would starve the UI.
		if (PlatformInfo.isHighEndDevice()) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			try {
				// 普通线程设置优先级 -19 可能会抛异常
				android.os.Process.setThreadPriority(-19);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		// This runs after the priority change, so the target code runs at the raised priority.
		super.run();
	}

}
