/*
 * Holds one process-wide static flag, false until something sets it.
 */
package app.settings;

public class SyncSettings {
	public static boolean enabled;
}
