/*
 * Rate-limits repeated actions with one shared timestamp; isThrottled returns false only when at
 * least interval milliseconds have passed since the previous call.
 */
package com.tencent.qqpim.ui.util;

/**
 * 防止频繁点击控件
 */
public class ActionThrottle {
	private static long lastCallTime = 0;
	/**
	 * 注意：由于这个函数会修改调用时间，所以连续调用该函数时，返回的值始终为true
	 * 当返回假时执行自己的操作,否则不执行
	 */
	public static boolean isThrottled(int interval) {
		long thisCallTime = System.currentTimeMillis();
		if (thisCallTime - lastCallTime >= interval) {
			lastCallTime = thisCallTime;
			return false;
		}
		lastCallTime = thisCallTime;
		return true;
	}
}
