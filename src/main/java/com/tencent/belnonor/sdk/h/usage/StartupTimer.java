/*
 * Prints elapsed launch times in milliseconds to standard output. logMainUiLaunch measures from
 * the last markMainUiStart on the same instance, so that mark must come first.
 */
package com.tencent.belnonor.sdk.h.usage;

/**
 * 
 *           启动时间统计
 */
public class StartupTimer {

	private static long appStartTime = 0;
	private long mainUiStartTime = 0;

	public static void logApplicationLaunch() {
		long time = System.currentTimeMillis() - appStartTime;
		System.out.println("applicationLaunchComplete:"+time);
	}

	public void markMainUiStart() {
		mainUiStartTime = System.currentTimeMillis();
	}

	public void logMainUiLaunch() {

		long time = System.currentTimeMillis() - mainUiStartTime;
		System.out.println("mainuiLaunchComplete:"+time);
	}

}
