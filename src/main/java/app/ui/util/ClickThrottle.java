/*
 * Returns true (throttled) when called within threshold milliseconds of the previous call; every
 * call, blocked or not, restarts one window shared by all callers.
 */
package app.ui.util;

public class ClickThrottle {
	private static long lastCallTime = 0L;

	public static boolean checkThrottle(int threshold) {
		long current = System.currentTimeMillis();
		if (current - lastCallTime >= threshold) {
			lastCallTime = current;
			return false;
		} else {
			lastCallTime = current;
			return true;
		}
	}
}
